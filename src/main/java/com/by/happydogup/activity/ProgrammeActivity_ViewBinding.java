/*
 * Connects a ProgrammeActivity to its layout. The constructor finds seventeen views under source
 * and stores them in the activity's fields. Nine of them forward clicks to the activity's
 * onClick(View): eight ImageViews and the programming_relative_bg RelativeLayout. The two recycler
 * views and six hint images are only looked up. unbind() reverses this in three steps: it nulls
 * the activity's fields, detaches and drops the nine listeners kept in the view fields, then
 * clears target. Because target is cleared, unbind() can run only once per binding.
 */
package com.by.happydogup.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.by.happydogup.R;

public class ProgrammeActivity_ViewBinding<T extends ProgrammeActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared last in unbind(). A null value marks the binding as already
   * undone.
   */
  protected T target;

  /**
   * Keeps the programming_btn_records view for unbind(). Each of these nine view fields pairs with
   * one click-wired view, in the order they are wired.
   */
  private View view2131296568;

  private View view2131296558;

  private View view2131296564;

  private View view2131296566;

  private View view2131296560;

  private View view2131296474;

  private View view2131296570;

  private View view2131296563;

  private View view2131296571;

  @UiThread
  public ProgrammeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.programming_btn_records, "field 'btnRecords' and method 'onClick'");
    target.btnRecords = Utils.castView(view, R.id.programming_btn_records, "field 'btnRecords'", ImageView.class);
    view2131296568 = view;
    // Every listener forwards to the same target.onClick(View), so the view passed in is the only
    // thing that tells the nine targets apart. Adding a clickable view needs a lookup, a listener,
    // a view field and a matching teardown pair in unbind().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.programming_btn_cancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = Utils.castView(view, R.id.programming_btn_cancel, "field 'btnCancel'", ImageView.class);
    view2131296558 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.programming_btn_music, "field 'btnMusic' and method 'onClick'");
    target.btnMusic = Utils.castView(view, R.id.programming_btn_music, "field 'btnMusic'", ImageView.class);
    view2131296564 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.programming_btn_play, "field 'btnPlay' and method 'onClick'");
    target.btnPlay = Utils.castView(view, R.id.programming_btn_play, "field 'btnPlay'", ImageView.class);
    view2131296566 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.programming_btn_file, "field 'btnFile' and method 'onClick'");
    target.btnFile = Utils.castView(view, R.id.programming_btn_file, "field 'btnFile'", ImageView.class);
    view2131296560 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The two recycler views are only stored here. Their adapters and layout managers are left to
    // the activity.
    target.actionRecyclerView = Utils.findRequiredViewAsType(source, R.id.action_recycler_view, "field 'actionRecyclerView'", RecyclerView.class);
    target.chooseRecyclerView = Utils.findRequiredViewAsType(source, R.id.choose_recycler_view, "field 'chooseRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_return_game, "field 'imgReturnGame' and method 'onClick'");
    target.imgReturnGame = Utils.castView(view, R.id.img_return_game, "field 'imgReturnGame'", ImageView.class);
    view2131296474 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.programming_btn_roll, "field 'programmingBtnRoll' and method 'onClick'");
    target.programmingBtnRoll = Utils.castView(view, R.id.programming_btn_roll, "field 'programmingBtnRoll'", ImageView.class);
    view2131296570 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.programming_btn_hint, "field 'programmingBtnHint' and method 'onClick'");
    target.programmingBtnHint = Utils.castView(view, R.id.programming_btn_hint, "field 'programmingBtnHint'", ImageView.class);
    view2131296563 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The background layout is wired like the buttons, so a tap that reaches it also calls
    // onClick(View), with the layout as the view.
    view = Utils.findRequiredView(source, R.id.programming_relative_bg, "field 'programmingRelativeBg' and method 'onClick'");
    // This is cast to RelativeLayout, unlike the others, so the activity's field must be of that
    // type or a supertype of it.
    target.programmingRelativeBg = Utils.castView(view, R.id.programming_relative_bg, "field 'programmingRelativeBg'", RelativeLayout.class);
    view2131296571 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The six hint images get no listener here, so unbind() only clears their fields and has
    // nothing to detach for them.
    target.btnPlayHint = Utils.findRequiredViewAsType(source, R.id.programming_btn_play_hint, "field 'btnPlayHint'", ImageView.class);
    target.btnCancelyHint = Utils.findRequiredViewAsType(source, R.id.programming_btn_cancely_hint, "field 'btnCancelyHint'", ImageView.class);
    target.btnRecordsyHint = Utils.findRequiredViewAsType(source, R.id.programming_btn_recordsy_hint, "field 'btnRecordsyHint'", ImageView.class);
    target.btnMusicyHint = Utils.findRequiredViewAsType(source, R.id.programming_btn_musicy_hint, "field 'btnMusicyHint'", ImageView.class);
    target.btnFileHint = Utils.findRequiredViewAsType(source, R.id.programming_btn_file_hint, "field 'btnFileHint'", ImageView.class);
    target.programmingBtnFoodHint = Utils.findRequiredViewAsType(source, R.id.programming_btn_food_hint, "field 'programmingBtnFoodHint'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reached on a second call, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.btnRecords = null;
    target.btnCancel = null;
    target.btnMusic = null;
    target.btnPlay = null;
    target.btnFile = null;
    target.actionRecyclerView = null;
    target.chooseRecyclerView = null;
    target.imgReturnGame = null;
    target.programmingBtnRoll = null;
    target.programmingBtnHint = null;
    target.programmingRelativeBg = null;
    target.btnPlayHint = null;
    target.btnCancelyHint = null;
    target.btnRecordsyHint = null;
    target.btnMusicyHint = null;
    target.btnFileHint = null;
    target.programmingBtnFoodHint = null;

    // Listeners are removed before their view fields are dropped, because each anonymous listener
    // holds target. Without this, the views would keep the activity reachable.
    view2131296568.setOnClickListener(null);
    view2131296568 = null;
    view2131296558.setOnClickListener(null);
    view2131296558 = null;
    view2131296564.setOnClickListener(null);
    view2131296564 = null;
    view2131296566.setOnClickListener(null);
    view2131296566 = null;
    view2131296560.setOnClickListener(null);
    view2131296560 = null;
    view2131296474.setOnClickListener(null);
    view2131296474 = null;
    view2131296570.setOnClickListener(null);
    view2131296570 = null;
    view2131296563.setOnClickListener(null);
    view2131296563 = null;
    view2131296571.setOnClickListener(null);
    view2131296571 = null;

    // Cleared last, so the null check above trips only after a full teardown has run.
    this.target = null;
  }
}
