/*
 * Shows contact options for one delivery, starting with a contact fragment and swapping in the
 * automated-text fragment on request. The delivery is loaded from the application's DAO by the
 * DeliveryId extra and exposed through getDelivery. The activity closes once an automated text is
 * sent.
 */
package com.garvotia.android.deliveryhub.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.view.MenuItem;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.fragments.ContactDinerFragment;
import com.garvotia.android.deliveryhub.fragments.SendAutomatedTextFragment;
import com.garvotia.android.deliveryhub.fragments.SendTextListener;

public class ContactDinerActivity extends DeliveryHubActivity implements SendTextListener {

  public static final String TAG = ContactDinerActivity.class.getSimpleName();

  private Long deliveryId;
  private Delivery delivery;
  private FragmentManager fragmentManager;

  @Override
  protected int getContentViewId() {
    return R.layout.contact_diner;
  }

  @Override
  protected String getTitleText() {
    return "Contact Diner";
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returns false for every item, so the base class's home handling, which finishes the
    // activity, never runs on this screen.
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fragmentManager = getSupportFragmentManager();

    loadContactFragment();

    // A missing extra yields 0, which is passed to the DAO as is.
    deliveryId = getIntent().getLongExtra("DeliveryId", 0);
    delivery = ((DeliveryHubApplication)getApplication()).getDeliveryDao().getDelivery(deliveryId);
  }

  private void loadContactFragment() {
    Fragment currentFragment = new ContactDinerFragment();
    fragmentManager.beginTransaction().replace(R.id.contact_container, currentFragment).commit();
  }

  public Delivery getDelivery() {
    return delivery;
  }

  @Override
  public void onAutoTextClick() {
    Fragment currentFragment = new SendAutomatedTextFragment();
    // Added to the back stack so Back returns to the contact fragment; the first fragment was not
    // added, so Back from there leaves the activity.
    fragmentManager.beginTransaction().replace(R.id.contact_container, currentFragment).addToBackStack(null).commit();
  }

  @Override
  public void onAutoTextSend() {
    finish();
  }
}
