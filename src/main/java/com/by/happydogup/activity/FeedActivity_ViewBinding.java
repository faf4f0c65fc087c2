/*
 * Connects a FeedActivity to its layout by looking up each view by id under a root view, casting
 * it, and storing it in the activity's fields. Seven clickable views also get a debouncing click
 * listener that forwards to the activity's single onClick(View), which tells them apart by id.
 * Those seven views are also kept in this object's private fields, so unbind can later remove
 * their listeners. The constructor does all binding at once, and unbind reverses it once; a second
 * unbind throws.
 */
package com.by.happydogup.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.by.happydogup.R;
import com.by.happydogup.view.MoveImageHorizontalView;

/**
 * Generic over FeedActivity, so a subclass of it can be bound too; target holds the activity until
 * unbind clears it.
 */
public class FeedActivity_ViewBinding<T extends FeedActivity> implements Unbinder {
  protected T target;

  /**
   * These fields let unbind reach each clickable view and detach its listener even after the
   * activity's own view fields have been nulled.
   */
  private View imgReturnGameView;

  private View imgFeedDogView;

  private View imgFeedReadoptView;

  private View imgFeedAdoptView;

  private View relativeLayoutFeedHandView;

  private View imgFeedHintView;

  private View relativeLayoutFeedingFoodView;

  /**
   * Runs on the main thread, with source as the root searched for every id. The first missing or
   * wrongly typed view throws, and the quoted field name appears in the message, so a layout
   * mismatch fails at bind time rather than at first use.
   */
  @UiThread
  public FeedActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for every clickable view: it is found once, cast into the target field, kept for
    // unbind, and then given its listener.
    View view;
    // Views with no click handling use findRequiredViewAsType, which finds and casts in one call.
    target.moveHorizontalView = Utils.findRequiredViewAsType(source, R.id.move_horizontal_view, "field 'moveHorizontalView'", MoveImageHorizontalView.class);
    target.imgFeedBG = Utils.findRequiredViewAsType(source, R.id.img_feed_bg, "field 'imgFeedBG'", ImageView.class);
    target.imgFeedClick = Utils.findRequiredViewAsType(source, R.id.img_feed_click, "field 'imgFeedClick'", ImageView.class);
    target.imgRelativeLayout = Utils.findRequiredViewAsType(source, R.id.img_relative_layout, "field 'imgRelativeLayout'", RelativeLayout.class);
    target.imgFrameLayout = Utils.findRequiredViewAsType(source, R.id.img_frame_layout, "field 'imgFrameLayout'", RelativeLayout.class);
    target.txtFeedClick = Utils.findRequiredViewAsType(source, R.id.txt_feed_click, "field 'txtFeedClick'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_return_game, "field 'imgReturnGame' and method 'onClick'");
    target.imgReturnGame = Utils.castView(view, R.id.img_return_game, "field 'imgReturnGame'", ImageView.class);
    imgReturnGameView = view;
    // Debouncing listeners share one enabled flag, so when several of these views are tapped in
    // quick succession, only the first tap reaches onClick until the main thread re-enables the
    // flag.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.progressBarHunger = Utils.findRequiredViewAsType(source, R.id.progress_bar_hunger, "field 'progressBarHunger'", ProgressBar.class);
    target.progressBarHealthy = Utils.findRequiredViewAsType(source, R.id.progress_bar_healthy, "field 'progressBarHealthy'", ProgressBar.class);
    target.progressBarMood = Utils.findRequiredViewAsType(source, R.id.progress_bar_mood, "field 'progressBarMood'", ProgressBar.class);
    target.progressBarGrow = Utils.findRequiredViewAsType(source, R.id.progress_bar_grow, "field 'progressBarGrow'", ProgressBar.class);
    target.txtDay = Utils.findRequiredViewAsType(source, R.id.txt_day, "field 'txtDay'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_feed_dog, "field 'imgFeedDog' and method 'onClick'");
    target.imgFeedDog = Utils.castView(view, R.id.img_feed_dog, "field 'imgFeedDog'", ImageView.class);
    imgFeedDogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.relativeLayoutBg = Utils.findRequiredViewAsType(source, R.id.relative_layout_bg, "field 'relativeLayoutBg'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.img_feed_readopt, "field 'imgFeedReadopt' and method 'onClick'");
    target.imgFeedReadopt = Utils.castView(view, R.id.img_feed_readopt, "field 'imgFeedReadopt'", ImageView.class);
    imgFeedReadoptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_feed_adopt, "field 'imgFeedAdopt' and method 'onClick'");
    target.imgFeedAdopt = Utils.castView(view, R.id.img_feed_adopt, "field 'imgFeedAdopt'", ImageView.class);
    imgFeedAdoptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_layout_feed_hand, "field 'relativeLayoutFeedHand' and method 'onClick'");
    target.relativeLayoutFeedHand = Utils.castView(view, R.id.relative_layout_feed_hand, "field 'relativeLayoutFeedHand'", RelativeLayout.class);
    relativeLayoutFeedHandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.feedIntroduceBg = Utils.findRequiredViewAsType(source, R.id.feed_introduce_bg, "field 'feedIntroduceBg'", ImageView.class);
    target.feedBar = Utils.findRequiredViewAsType(source, R.id.feed_bar, "field 'feedBar'", ImageView.class);
    target.feedHand2 = Utils.findRequiredViewAsType(source, R.id.feed_hand_1, "field 'feedHand2'", ImageView.class);
    target.imgMoveFood = Utils.findRequiredViewAsType(source, R.id.img_move_food, "field 'imgMoveFood'", ImageView.class);
    target.feedHandText = Utils.findRequiredViewAsType(source, R.id.feed_hand_text, "field 'feedHandText'", TextView.class);
    target.feedLeftArrow = Utils.findRequiredViewAsType(source, R.id.feed_left_arrow, "field 'feedLeftArrow'", ImageView.class);
    target.feedRightArrow = Utils.findRequiredViewAsType(source, R.id.feed_right_arrow, "field 'feedRightArrow'", ImageView.class);
    target.imgMoveHand = Utils.findRequiredViewAsType(source, R.id.img_move_hand, "field 'imgMoveHand'", ImageView.class);
    target.imgFood = Utils.findRequiredViewAsType(source, R.id.img_food, "field 'imgFood'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_feed_hint, "field 'imgFeedHint' and method 'onClick'");
    target.imgFeedHint = Utils.castView(view, R.id.img_feed_hint, "field 'imgFeedHint'", ImageView.class);
    imgFeedHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_layout_feeding_food, "field 'relativeLayoutFeedingFood' and method 'onClick'");
    target.relativeLayoutFeedingFood = Utils.castView(view, R.id.relative_layout_feeding_food, "field 'relativeLayoutFeedingFood'", RelativeLayout.class);
    relativeLayoutFeedingFoodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's view fields keeps the activity from holding the view tree past
    // unbinding.
    target.moveHorizontalView = null;
    target.imgFeedBG = null;
    target.imgFeedClick = null;
    target.imgRelativeLayout = null;
    target.imgFrameLayout = null;
    target.txtFeedClick = null;
    target.imgReturnGame = null;
    target.progressBarHunger = null;
    target.progressBarHealthy = null;
    target.progressBarMood = null;
    target.progressBarGrow = null;
    target.txtDay = null;
    target.imgFeedDog = null;
    target.relativeLayoutBg = null;
    target.imgFeedReadopt = null;
    target.imgFeedAdopt = null;
    target.relativeLayoutFeedHand = null;
    target.feedIntroduceBg = null;
    target.feedBar = null;
    target.feedHand2 = null;
    target.imgMoveFood = null;
    target.feedHandText = null;
    target.feedLeftArrow = null;
    target.feedRightArrow = null;
    target.imgMoveHand = null;
    target.imgFood = null;
    target.imgFeedHint = null;
    target.relativeLayoutFeedingFood = null;

    // Each anonymous listener captures target, so removing the listeners stops the views from
    // keeping the activity reachable.
    imgReturnGameView.setOnClickListener(null);
    imgReturnGameView = null;

    imgFeedDogView.setOnClickListener(null);
    imgFeedDogView = null;

    imgFeedReadoptView.setOnClickListener(null);
    imgFeedReadoptView = null;

    imgFeedAdoptView.setOnClickListener(null);
    imgFeedAdoptView = null;

    relativeLayoutFeedHandView.setOnClickListener(null);
    relativeLayoutFeedHandView = null;

    imgFeedHintView.setOnClickListener(null);
    imgFeedHintView = null;

    relativeLayoutFeedingFoodView.setOnClickListener(null);
    relativeLayoutFeedingFoodView = null;

    // Cleared last, so the null check at the top only rejects calls made after the cleanup above
    // has finished.
    this.target = null;
  }
}
