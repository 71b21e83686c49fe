/*
 * Runs the driver's main screen: a three-page pager of restaurant, deliveries and history
 * fragments that opens on deliveries, plus five local-broadcast receivers for GPS, logoff,
 * airplane mode, update and location-failure events. onCreate builds the fragments, registers
 * every receiver, starts a deliveries fetch and GCM registration, and then checks airplane mode;
 * onDestroy unregisters the same five receivers. The fragment fields are shared by the pager
 * adapter and the receivers, so a receiver always reaches the fragments the pager currently holds.
 * Child activities and the back key end this activity with EXIT_APP, which onActivityResult passes
 * on to this activity's own caller.
 */
package com.garvotia.android.deliveryhub.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;
import com.garvotia.android.client.service.ErrorDetails;
import com.garvotia.android.client.service.handlers.ErrorHandler;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.fragments.DeliveriesFragment;
import com.garvotia.android.deliveryhub.fragments.DeliveryHistoryFragment;
import com.garvotia.android.deliveryhub.fragments.DeliveryNavigationListener;
import com.garvotia.android.deliveryhub.fragments.RestaurantFragment;
import com.garvotia.android.deliveryhub.location.StartTrackingService;
import com.garvotia.android.deliveryhub.location.StopTrackingService;
import com.garvotia.android.deliveryhub.util.GhLog;

public class DriverActivity extends DeliveryHubActivity implements DeliveryNavigationListener {

    /**
     * Result code used to close the stack: when a child activity returns it, onActivityResult
     * finishes this activity with the same code.
     */
    public static final int EXIT_APP = -1;

    /**
     * Local broadcast actions; onCreate matches each of these five to exactly one receiver, so
     * senders must use these exact strings.
     */
    public static final String AIRPLANE_MODE_INTENT = "airplaneModeIntent";
    public static final String DEAUTHENTICATE_INTENT = "deauthenticateIntent";
    public static final String ENABLE_GPS_INTENT = "enableGpsIntent";
    public static final String LOCATION_NOT_FOUND_INTENT = "locationNotFoundIntent";
    public static final String UPDATE_AVAILABLE_INTENT = "updateAvailableIntent";
    private static final String GCM_TAG = "DHub.GCM_REGISTRATION";

    private DeliveriesFragment deliveriesFragment;
    private DeliveryHistoryFragment historyFragment;
    private RestaurantFragment restaurantFragment;
    private ViewPager viewPager;
    private boolean isPortrait;

    /**
     * Only logs the failure; it is passed to both the deliveries fetch in onCreate and the device
     * info task in registerForGCM, so neither failure is shown to the user.
     */
    private ErrorHandler reportDeviceInfoErrorHandler = new ErrorHandler() {
        @Override
        public void errorReceived(ErrorDetails ed) {
            GhLog.e("DriverActivity", "Unable to report device information to server: " + ed);
        }
    };
    /**
     * Started for a result, so an EXIT_APP result from EnableGpsActivity also finishes this
     * activity.
     */
    private BroadcastReceiver enableGpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DriverActivity.this.startActivityForResult(
                    new Intent(DriverActivity.this, EnableGpsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
        }
    };
    /**
     * Logoff path: stored preferences are cleared and tracking is stopped before WelcomeActivity
     * is shown, with CLEAR_TOP removing activities above it if it is already in the task.
     */
    private BroadcastReceiver deauthenticateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            preferences.clearForLogoff();
            startService(new Intent(DriverActivity.this, StopTrackingService.class));
            DriverActivity.this.startActivity(new Intent(DriverActivity.this, WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    };
    /**
     * Only shows a toast; airplaneModeCheck is one sender of this broadcast.
     */
    private BroadcastReceiver airplaneModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GhLog.d("Gh.AirplaneMode", "Local AirplanMode broadcast received!");
            Toast.makeText(context, "Oops. Airplane mode is currently on.", Toast.LENGTH_LONG).show();
        }
    };
    private BroadcastReceiver updateAvailableReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final Intent updateIntent = new Intent(context, UpdateAvailableActivity.class);

            // Missing extras arrive as a null notice and required = false, and are forwarded
            // unchanged.
            final String updateNotice = intent.getStringExtra("UpdateNotice");
            updateIntent.putExtra(UpdateAvailableActivity.UPDATE_NOTICE_EXTRA, updateNotice);
            final boolean required = intent.getBooleanExtra("UpdateRequired", false);
            updateIntent.putExtra(UpdateAvailableActivity.UPDATE_REQUIRED_EXTRA, required);
            // A required update is started for a result, so an EXIT_APP result from the update
            // screen also finishes this activity; an optional one is started plainly and the
            // driver can come back.
            if (required) {
            	updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	DriverActivity.this.startActivityForResult(updateIntent, 0);
            } else {
                DriverActivity.this.startActivity(updateIntent);
            }
        }

    };

    /**
     * The toast appears only while some page is refreshing, so no message shows when no refresh is
     * running, but all three fragments are told about the failure either way.
     */
    private BroadcastReceiver pullToRefreshErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (deliveriesFragment.isRefreshing() || restaurantFragment.isRefreshing() ||
                    historyFragment.isRefreshing()) {
                Toast.makeText(context, getResources().getString(R.string.no_location_data), Toast.LENGTH_LONG).show();
            }

            deliveriesFragment.locationNotFound();
            restaurantFragment.locationNotFound();
            historyFragment.locationNotFound();
        }
    };

    /**
     * Pages are fixed by position: 0 restaurant, 1 deliveries, 2 history; the three button
     * callbacks and setCurrentItem(1) in onCreate rely on this order.
     */
    public class DHubAdapter extends FragmentStatePagerAdapter {

        public DHubAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return restaurantFragment;
                case 1:
                    return deliveriesFragment;
                case 2:
                    return historyFragment;
                // Not reached for positions below getCount; falls back to the deliveries page.
                default:
                    return deliveriesFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            // After a recreation the pager shows the pages it restored, not getItem's, so the
            // fields follow what it shows.
            Fragment page = (Fragment) super.instantiateItem(container, i);
            // The casts assume each position holds the same fragment type that getItem returns for
            // it; any other position leaves the fields as they are.
            switch (i) {
                case 0:
                    restaurantFragment = (RestaurantFragment) page;
                    break;
                case 1:
                    deliveriesFragment = (DeliveriesFragment) page;
                    break;
                case 2:
                    historyFragment = (DeliveryHistoryFragment) page;
                    break;
            }
            return page;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pager and the receivers share these instances, so receivers can call the fragments
        // directly. After a recreation instantiateItem replaces them with the restored pages.
        restaurantFragment = new RestaurantFragment();
        deliveriesFragment = new DeliveriesFragment();
        historyFragment = new DeliveryHistoryFragment();

        viewPager = (ViewPager)findViewById(R.id.pager);
        // The adapter uses the support fragment manager, which keeps and restores the page
        // fragments across recreation.
        viewPager.setAdapter(new DHubAdapter(getSupportFragmentManager()));
        // Position 1 opens the deliveries page first.
        viewPager.setCurrentItem(1);

        // Orientation is read once at creation; isPortrait returns this cached value.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Errors from the deliveries fetch go to the same logging handler as the device info
        // report.
        taskFactory.makeFetchDeliveriesTask(this).perform(reportDeviceInfoErrorHandler);
        LocalBroadcastManager.getInstance(this).registerReceiver(enableGpsReceiver,
                new IntentFilter(ENABLE_GPS_INTENT));
        LocalBroadcastManager.getInstance(this).registerReceiver(deauthenticateReceiver,
                new IntentFilter(DEAUTHENTICATE_INTENT));
        LocalBroadcastManager.getInstance(this).registerReceiver(airplaneModeReceiver,
                new IntentFilter(AIRPLANE_MODE_INTENT));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateAvailableReceiver,
                new IntentFilter(UPDATE_AVAILABLE_INTENT));
        LocalBroadcastManager.getInstance(this).registerReceiver(pullToRefreshErrorReceiver,
                new IntentFilter(LOCATION_NOT_FOUND_INTENT));
        registerForGCM();

        // Runs after the receivers are registered, so the broadcast it may send is caught by
        // airplaneModeReceiver.
        airplaneModeCheck();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs the accounts found; it does not block or change anything.
        googleAccountCheck();

        // Tracking is started on every resume; starting an already running service only delivers
        // another start command to it.
        final Intent startTrackingService = new Intent(DriverActivity.this, StartTrackingService.class);
        startService(startTrackingService);
    }


    @Override
    protected void onDestroy() {
        // Every receiver registered in onCreate is removed here, so none of them touches this
        // activity or its fragments after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(enableGpsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deauthenticateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(airplaneModeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateAvailableReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pullToRefreshErrorReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.delivery_order_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final boolean result;

        switch (item.getItemId()) {
            // The settings item opens AboutActivity.
            case R.id.mnuSettings:
                startActivity(new Intent(DriverActivity.this, AboutActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                result = true;
                break;
            case R.id.mnuTutorial:
                // The tutorial open is tracked before the screen starts.
                tracker.trackTutorialEventWithAction("OpenTutorial");
                startActivity(new Intent(DriverActivity.this, TutorialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void airplaneModeCheck() {
        final ContentResolver cr = getContentResolver();
        // A missing setting reads as 0, meaning off; any nonzero value sends the local broadcast.
        if (Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
            final Intent airplaneModeIntent = new Intent(AIRPLANE_MODE_INTENT);

            LocalBroadcastManager.getInstance(this).sendBroadcast(airplaneModeIntent);
        }
    }

    private void googleAccountCheck() {

        // Each account's name and type are logged; nothing is stored or checked.
        final AccountManager accountManager = (AccountManager)getSystemService(ACCOUNT_SERVICE);
        final Account[] accountList = accountManager.getAccounts();

        for (Account a : accountList) {
            GhLog.d("GH.GoogleAccountCheck", "Account: " + a.name);
            GhLog.d("GH.GoogleAccountCheck", "Account Type: " + a.type);
        }
    }

    /**
     * Both detail screens get only the delivery id, under the "DeliveryId" extra key.
     */
    public void startContactDinerActivity(Delivery delivery) {
        final Intent intent = new Intent(DriverActivity.this, ContactDinerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("DeliveryId", delivery.getId());
        startActivity(intent);
    }

    public void startOrderDetailActivity(Delivery delivery) {
        final Intent intent = new Intent(DriverActivity.this, OrderDetailsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("DeliveryId", delivery.getId());
        startActivity(intent);
    }

    public boolean isPortrait() {
        return isPortrait;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the result code is checked, so EXIT_APP from any request code finishes this
        // activity and hands EXIT_APP on to its caller.
        switch (resultCode) {
            case EXIT_APP: {
                setResult(EXIT_APP);
                finish();
                return;

            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        // Back finishes with EXIT_APP instead of the default result, so a caller that handles it
        // as onActivityResult does closes as well.
        setResult(EXIT_APP);
        finish();
    }

    /**
     * Each button moves to its fixed pager position from DHubAdapter.
     */
    @Override
    public void onHistoryButtonClick() {
        viewPager.setCurrentItem(2);
    }

    @Override
    public void onRestaurantButtonClick() {
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onDeliveryButtonClick() {
        viewPager.setCurrentItem(1);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.driver_activity_screen;
    }

    @Override
    protected String getTitleText() {
        return "DeliveryHub";
    }

    @Override
    protected boolean isUpEnabled() {
        return false;
    }

    void registerForGCM()
    {
        try
        {
            // These checks throw when the device or manifest cannot support GCM; the catch below
            // logs the error and skips registration so onCreate still continues.
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            final String regId = GCMRegistrar.getRegistrationId(this);
            // An empty id sends a registration request; any other id goes straight to the device
            // info task.
            if (regId.equals(""))
            {
                GhLog.d(GCM_TAG, "Sending registration request.");
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            } else {
                GhLog.d(GCM_TAG, "Already registered; found id = " + regId);
                taskFactory.makeDeviceInfoTask(this, regId).perform(reportDeviceInfoErrorHandler);
            }
        }
        catch (Exception ex)
        {
            GhLog.e(GCM_TAG, "Unable to register with GCM service", ex);
        }
    }
}
