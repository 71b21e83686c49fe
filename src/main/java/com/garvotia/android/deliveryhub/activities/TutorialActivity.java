/*
 * A four-page swipeable tutorial with next, back and close buttons and an "n of 4" page label.
 * onCreate builds the four slide fragments once and hands them to an inner pager adapter, which
 * serves them by position. The buttons move the pager by one page or finish the activity, logging
 * next and close through the tracker. Button visibility and the label change as a side effect of
 * getPageTitle, keyed on the pager's current item rather than the position asked for.
 */
package com.garvotia.android.deliveryhub.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.fragments.Tutorial1Fragment;
import com.garvotia.android.deliveryhub.fragments.Tutorial2Fragment;
import com.garvotia.android.deliveryhub.fragments.Tutorial3Fragment;
import com.garvotia.android.deliveryhub.fragments.Tutorial4Fragment;
import com.garvotia.android.deliveryhub.widget.GarvoTiaTextView;

public class TutorialActivity extends DeliveryHubActivity implements View.OnClickListener {
    
    GarvoTiaTextView pageNumberText;
    ViewPager pager;
    ImageView nextButton;
    ImageView previousButton;
    ImageView closeButton;
    /**
     * Created once in onCreate and returned by getItem for positions 0 to 3.
     */
    Tutorial1Fragment slide1;
    Tutorial2Fragment slide2;
    Tutorial3Fragment slide3;
    Tutorial4Fragment slide4;
    TutorialAdapter pagerAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.tutorial;
    }

    @Override
    protected String getTitleText() {
        return "Tutorial";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        slide1 = new Tutorial1Fragment();
        slide2 = new Tutorial2Fragment();
        slide3 = new Tutorial3Fragment();
        slide4 = new Tutorial4Fragment();

        pagerAdapter = new TutorialAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        
        pageNumberText = (GarvoTiaTextView) findViewById(R.id.view_label);

        nextButton = (ImageView)findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);

        previousButton = (ImageView)findViewById(R.id.back_btn);
        previousButton.setOnClickListener(this);

        closeButton = (ImageView)findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.next_btn:

                tracker.trackTutorialEventWithAction("AdvanceTutorial");
                // ViewPager clamps the requested item into 0..getCount()-1, so next on the last
                // page or back on the first leaves the page unchanged.
                pager.setCurrentItem(pager.getCurrentItem()+1);
                break;
            case R.id.back_btn:

                pager.setCurrentItem(pager.getCurrentItem()-1);
                break;
            case R.id.close_btn:

                // The close button is only made visible on the last page by getPageTitle.
                tracker.trackTutorialEventWithAction("CloseTutorial");
                finish();
                break;
         }
    }



    class TutorialAdapter extends FragmentStatePagerAdapter {
        public TutorialAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Ignores position and styles the controls for the page the pager currently shows: the
         * first page hides back and close, middle pages show next and back, and the last swaps
         * next for close. The superclass title is returned unchanged.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // For example, current item 3 hides next, shows back and close, and sets the label to
            // "4 of 4".
            switch(pager.getCurrentItem()){
                case 0:
                    nextButton.setVisibility(View.VISIBLE);
                    previousButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    pageNumberText.setText("1 of 4");
                    break;
                case 1:
                    nextButton.setVisibility(View.VISIBLE);
                    previousButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    pageNumberText.setText("2 of 4");
                    break;
                case 2:
                    nextButton.setVisibility(View.VISIBLE);
                    previousButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    pageNumberText.setText("3 of 4");
                    break;
                case 3:
                    nextButton.setVisibility(View.GONE);
                    previousButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    pageNumberText.setText("4 of 4");
                    break;
            }
            return super.getPageTitle(position);
        }

        /**
         * Maps positions 0 to 3 to the prebuilt slides; any other position falls back to the first
         * slide.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment toReturn;

            switch (position) {
                case 0:
                    toReturn = slide1;
                    break;
                case 1:
                    toReturn = slide2;
                    break;
                case 2:
                    toReturn = slide3;
                    break;
                case 3:
                    toReturn = slide4;
                    break;
                default:
                    toReturn = slide1;
            }

            return toReturn;
        }

        @Override
        public int getCount() {
            // Must match the four slides and the four cases handled in getPageTitle and getItem.
            return 4;
        }
    }

}
