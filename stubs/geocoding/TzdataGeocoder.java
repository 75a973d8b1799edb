/*
 * Stand-in for the geocoding service behind Android's Geocoder (Google's server, which cannot be
 * had here): a Robolectric shadow of android.location.Geocoder, registered in the tests'
 * robolectric.properties. It looks names up in the place list of Debian's tzdata, each zone's
 * main city with its coordinates, matched against the city or the country name.
 */
package geocoding;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Implements(Geocoder.class)
public class TzdataGeocoder {

    private static final Path ZONEINFO = Paths.get("/usr/share/zoneinfo");

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        Map<String, String> countries = new HashMap<String, String>();
        for (String[] row : rows("iso3166.tab")) {
            countries.put(row[0], row[1]);
        }
        String query = locationName.trim().toLowerCase(Locale.ROOT);
        List<Address> found = new ArrayList<Address>();
        for (String[] row : rows("zone1970.tab")) {
            String zone = row[2];
            String city = zone.substring(zone.lastIndexOf('/') + 1).replace('_', ' ');
            String country = countries.get(row[0].split(",")[0]);
            if (found.size() < maxResults && (city.toLowerCase(Locale.ROOT).contains(query)
                    || (country != null && country.toLowerCase(Locale.ROOT).contains(query)))) {
                Address address = new Address(Locale.getDefault());
                address.setFeatureName(city);
                address.setCountryName(country);
                String coordinates = row[1];
                int split = Math.max(coordinates.lastIndexOf('+'), coordinates.lastIndexOf('-'));
                address.setLatitude(iso6709(coordinates.substring(0, split), 2));
                address.setLongitude(iso6709(coordinates.substring(split), 3));
                found.add(address);
            }
        }
        return found;
    }

    /** The tab-separated rows of a tzdata table, comments left out. */
    private static List<String[]> rows(String table) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(ZONEINFO.resolve(table), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    /** An ISO 6709 angle, sign then degrees (of the given width), minutes and maybe seconds. */
    private static double iso6709(String angle, int degreeDigits) {
        double degrees = Integer.parseInt(angle.substring(1, 1 + degreeDigits));
        degrees += Integer.parseInt(angle.substring(1 + degreeDigits, 3 + degreeDigits)) / 60.0;
        if (angle.length() > 3 + degreeDigits) {
            degrees += Integer.parseInt(angle.substring(3 + degreeDigits)) / 3600.0;
        }
        return angle.charAt(0) == '-' ? -degrees : degrees;
    }
}
