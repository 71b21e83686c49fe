/*
 * Shows a content child clipped to a collapsed height and animates it to its full height and back
 * when one of two handler children is tapped. The constructor reads four required child ids, the
 * collapsed height and the animation duration from XML attributes. onFinishInflate resolves those
 * ids to children, clamps the content to the collapsed height and attaches the click listeners.
 * Each onMeasure pass records the content's unconstrained height, which the expand animation then
 * targets. The expand and collapse listeners swap which handler is visible and clickable, and they
 * start an animation that rewrites the content's layout height on every frame.
 */
package com.garvotia.android.deliveryhub.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.util.GhLog;

public class ExpandableLayout extends RelativeLayout {

    private View content;
    private View expandHandler;
    private View collapseHandler;
    private View expandIndicator;
    private boolean isExpanded = false;
    /**
     * Pixel height the content is clamped to while collapsed; with the XML default of 0 the
     * content is fully hidden.
     */
    private int collapsedHeight = 0;
    /**
     * Natural height of the content, refreshed on every measure pass; the expand animation ends at
     * this height and the collapse animation starts from it.
     */
    private int contentHeight = 0;
    private int animationDuration = 0;

    /**
     * Child ids read in the constructor and resolved to views in onFinishInflate, once the XML
     * children exist.
     */
    private final int collapseHandlerId;
    private final int expandHandlerId;
    private final int expandIndicatorId;
    private final int contentId;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandableLayout, 0, 0);
        // getDimension converts the attribute's unit (for example dp) to pixels, and the cast
        // truncates any fraction.
        collapsedHeight = (int) a.getDimension(R.styleable.ExpandableLayout_collapsedHeight, 0);
        animationDuration = a.getInteger(R.styleable.ExpandableLayout_animationDuration, 500);

        // getResourceId returns the default 0 when the attribute is absent, so each missing
        // reference fails at inflation instead of at the first tap.
        int expandHandlerId = a.getResourceId(R.styleable.ExpandableLayout_expandHandler, 0);
        if( expandHandlerId == 0 ) {
            throw new IllegalArgumentException("The expandHandler attribute is required. It must reference a child that handles the expand toggle");
        }

        int collapseHandlerId = a.getResourceId(R.styleable.ExpandableLayout_collapseHandler, 0);
        if( collapseHandlerId == 0 ) {
            throw new IllegalArgumentException("The expandHandler attribute is required. It must reference a child that handles the collapse toggle");
        }

        int expandIndicatorId = a.getResourceId(R.styleable.ExpandableLayout_expandIndicator, 0);
        if( expandIndicatorId == 0 ) {
            throw new IllegalArgumentException("The expandIndicator attribute is required. It must reference a child that handles the expand text");
        }

        int contentId = a.getResourceId(R.styleable.ExpandableLayout_content, 0);
        if( contentId == 0 ) {
            throw new IllegalArgumentException("The content attribute is required. It must reference a child that handles the expandable content.");
        }

        // The final fields are assigned only after all four ids pass their checks.
        this.collapseHandlerId = collapseHandlerId;
        this.expandHandlerId = expandHandlerId;
        this.expandIndicatorId = expandIndicatorId;
        this.contentId = contentId;

        a.recycle();
    }

    /**
     * Only later measure passes and animations read the new value; the content's current layout
     * height stays as it is.
     */
    public void setCollapsedHeight(int height) {
        this.collapsedHeight = height;
    }

    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // findViewById searches descendants, which exist only after inflation, so the lookups
        // cannot run in the constructor.
        expandHandler = findViewById(expandHandlerId);
        if( expandHandler == null ) {
            throw new IllegalArgumentException("The expandHandler attribute is required. It must reference a child that handles the expand/collapse toggle");
        }

        collapseHandler = findViewById(collapseHandlerId);
        if( collapseHandler == null ) {
            throw new IllegalArgumentException("The collapseHandler attribute is required. It must reference a child that handles the expand/collapse toggle");
        }
        // The layout starts collapsed, so only the expand handler is shown at first.
        collapseHandler.setVisibility(View.INVISIBLE);

        expandIndicator = findViewById(expandIndicatorId);
        if( expandIndicator == null ) {
            throw new IllegalArgumentException("The expandIndicator attribute is required. It must reference a child that handles the expand text");
        }

        content = findViewById(contentId);
        if( content == null ) {
            throw new IllegalArgumentException("The content attribute is required. It must reference a child that handles the expandable content.");
        }

        // The content's own layout height is what keeps it clipped; the animation later changes
        // this same value.
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        lp.height = collapsedHeight;
        content.setLayoutParams(lp);

        expandHandler.setOnClickListener(new Expand());
        collapseHandler.setOnClickListener(new Collapse());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calling measure directly bypasses the content's layout params, so with an unspecified
        // height it reports its full natural height even while clamped.
        content.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        contentHeight = content.getMeasuredHeight();

        // Content that already fits, for example 80 px with a collapsed height of 100 px, has
        // nothing to reveal, so the collapse handler and the indicator are hidden.
        if( contentHeight <= collapsedHeight ) {
            collapseHandler.setVisibility(View.INVISIBLE);
            expandIndicator.setVisibility(View.INVISIBLE);
        }

        // The parent measure then re-measures the content against its clamped layout height, after
        // its natural height has been captured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Disables the expand handler and enables the collapse handler, so a second tap cannot restart
     * the same animation, then grows the content from collapsedHeight to contentHeight.
     */
    private class Expand implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            GhLog.d("ExpandableLayout", "it is expanded!!!");
            collapseHandler.setClickable(true);
            collapseHandler.setVisibility(View.VISIBLE);
            expandIndicator.setVisibility(View.INVISIBLE);
            expandHandler.setClickable(false);
            Animation a = new ExpandAnimation(collapsedHeight, contentHeight);
            a.setDuration(animationDuration);
            content.startAnimation(a);
            isExpanded = !isExpanded;
        }
    }

    /**
     * Mirrors Expand: restores the expand handler and indicator and shrinks the content from
     * contentHeight back to collapsedHeight.
     */
    private class Collapse implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            GhLog.d("ExpandableLayout", "it is collapsed!!!");
            collapseHandler.setClickable(false);
            collapseHandler.setVisibility(View.INVISIBLE);
            expandIndicator.setVisibility(View.VISIBLE);
            expandHandler.setClickable(true);
            Animation a = new ExpandAnimation(contentHeight, collapsedHeight);
            a.setDuration(animationDuration);
            content.startAnimation(a);
            isExpanded = !isExpanded;
        }
    }

    /**
     * Interpolates the content's layout height linearly between two heights; at interpolatedTime 1
     * the end height is set and stays in the layout params afterwards.
     */
    private class ExpandAnimation extends Animation {
        private final int deltaHeight;
        private final int startHeight;

        public ExpandAnimation(int startHeight, int endHeight) {
            this.startHeight = startHeight;
            this.deltaHeight = endHeight - startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // For 100 px to 400 px, interpolatedTime 0.5 gives 100 + 300·0.5 = 250 px, truncated
            // to an int.
            lp.height = (int) (startHeight + deltaHeight * interpolatedTime);
            content.setLayoutParams(lp);
        }

        @Override
        public boolean willChangeBounds() {
            // Reports that the animation changes the view's bounds, because every frame sets a new
            // layout height.
            return true;
        }
    }
}
