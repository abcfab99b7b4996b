/*
 * Picks the device's current position without showing a map. onCreate asks for permission through
 * PermissionUtils; once permission is granted, the activity registers with LocationUtils so both
 * the last known fix and later updates go to setLocation. setLocation stores the fix,
 * reverse-geocodes it into a display name and address, and shows them. The OK button returns these
 * with longitude and latitude as RESULT_OK, or asks the user to wait while no fix has arrived.
 * onDestroy unregisters the location listener.
 */
package app.map;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.utils.LocationUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;
import java.util.Locale;

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

import utils.PermissionUtils;

/**
 * 选择位置: 取设备当前位置(无地图), 确定后返回 locationFullName, name, gps_longitude, gps_latitude
 */
public class BasicMapActivity extends AppActivity {
    TextView textViewLocation;
    Location location;
    String locationFullName;
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRunSignalrService(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_map);
        String title = getIntent().getStringExtra("title");
        // A missing or empty "title" extra falls back to the default heading.
        setTitle(title == null || title.length() == 0 ? "选择位置" : title);
        textViewLocation = (TextView) findViewById(R.id.textViewLocation);
        findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button does nothing until setLocation has stored at least one non-null
                // fix.
                if (location == null) {
                    MessageUtil.showShortToast(BasicMapActivity.this, "正在定位,请稍后");
                    return;
                }
                Intent it = new Intent();
                it.putExtra("locationFullName", locationFullName);
                it.putExtra("name", name);
                // Longitude and latitude are put as double extras, so the caller must read them
                // with getDoubleExtra.
                it.putExtra("gps_longitude", location.getLongitude());
                it.putExtra("gps_latitude", location.getLatitude());
                setResult(RESULT_OK, it);
                finish();
            }
        });
        PermissionUtils.requestPermission(this, 5, mPermissionGrant);
    }

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            boolean isSuccess = LocationUtils.register(BasicMapActivity.this, 0, 0, new LocationUtils.OnLocationChangeListener() {
                @Override
                public void getLastKnownLocation(Location location) {
                    setLocation(location);
                }

                @Override
                public void onLocationChanged(Location location) {
                    setLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
            });
            // If registration fails, for example because location services are off, only this
            // message is shown, and OK keeps asking the user to wait.
            if (!isSuccess) {
                textViewLocation.setText("无法定位,请打开位置服务");
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result goes to PermissionUtils, which calls mPermissionGrant when the permission is
        // granted.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    /**
     * Null fixes are ignored, so an empty last-known location does not clear an earlier one. Each
     * fix first gets fallback text, for example longitude 116.4 and latitude 39.9 give name "当前位置"
     * and "经度:116.4 纬度:39.9". The geocoder's first address line and feature name then replace
     * these when present. The lookup runs synchronously on the calling thread for every update.
     */
    void setLocation(Location location) {
        if (location == null) {
            return;
        }
        this.location = location;
        name = "当前位置";
        locationFullName = "经度:" + location.getLongitude() + " 纬度:" + location.getLatitude();
        try {
            // Geocoder takes latitude first and longitude second, the reverse of the order used in
            // the fallback text.
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                if (address.getAddressLine(0) != null) {
                    locationFullName = address.getAddressLine(0);
                }
                if (address.getFeatureName() != null) {
                    name = address.getFeatureName();
                }
            }
        } catch (Exception ex) {
            // If geocoding fails, for example with no network or geocoder service, the coordinate
            // fallback stays in place.
            LogUtils.e("" + ex.getMessage());
        }
        textViewLocation.setText(name + "\n" + locationFullName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates so the listener does not keep calling into a destroyed activity.
        LocationUtils.unregister();
    }
}
