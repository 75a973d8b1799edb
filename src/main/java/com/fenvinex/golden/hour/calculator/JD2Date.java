/*
 * Turns an integer day number jd into a calendar day (m_day), month (m_month, 1-based, unlike
 * DateClass's) and year (m_year) using only integer arithmetic. A j1g0 of zero or less applies the
 * century correction. calculate always returns 0, and the results are read through the getters.
 */
package com.fenvinex.golden.hour.calculator;

public class JD2Date {

    public int getYear() {
        return m_year;
    }

    public int getMonth() {
        return m_month;
    }

    public int getDay() {
        return m_day;
    }

    protected int m_year;
    protected int m_month;
    protected int m_day;


    public int calculate(int jd, int j1g0){

        long d,m;

        d = (jd << 2)+139361631;

        if (j1g0<=0){ // century correction

        d = ((((jd << 2)+183187720) / 146097*3/4) << 2) + d - 3908;

        }
        m = (d % 1461) / 4;
        m = 5*m +308;                     // es az ev azon belul

        m_day = (int)(((m % 153) / 5)+1);   // napok

        m_month = (int)(((m / 153) % 12)+1);   // honapok

        m_year = (int)((d / 1461) - 100100 + (8-m_month)/6);  // evek

        return 0;
    }
}
