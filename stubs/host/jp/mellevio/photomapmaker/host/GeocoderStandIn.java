// Stand-in for the geocoding service, which is not to be had here: a Robolectric shadow of
// Geocoder that answers getFromLocationName from the places listed in places.txt beside it
// (name,latitude,longitude), matching the whole name without regard to case.
package jp.mellevio.photomapmaker.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderStandIn {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        List<Address> found = new ArrayList<Address>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                GeocoderStandIn.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null && found.size() < maxResults; line = in.readLine()) {
                String[] f = line.split(",");
                if (f.length == 3 && f[0].equalsIgnoreCase(locationName.trim())) {
                    Address address = new Address(Locale.getDefault());
                    address.setFeatureName(f[0]);
                    address.setLatitude(Double.parseDouble(f[1]));
                    address.setLongitude(Double.parseDouble(f[2]));
                    found.add(address);
                }
            }
        }
        return found;
    }
}
