/*
 * Connects a MusicActivity to its layout. The constructor finds fourteen views under source,
 * stores them in the activity's fields, and wires five of them to the activity's onClick(View).
 * unbind() undoes all of that. The binding must be built after the layout is set. unbind() can run
 * only once per instance, because it throws once target has been cleared. The five clickable views
 * are also kept in the view fields below, so unbind() can detach their listeners after it clears
 * the activity's fields.
 */
package com.by.happydogup.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.by.happydogup.R;
import com.by.happydogup.view.AlwaysMarqueeTextView;

public class MusicActivity_ViewBinding<T extends MusicActivity> implements Unbinder {
  /**
   * The activity whose fields are filled. It is null after unbind(), and that null is how a second
   * unbind() is detected.
   */
  protected T target;

  /**
   * Holds the music_return view so unbind() can remove its listener. The next four view fields do
   * the same for the other clickable views.
   */
  private View view2131296531;

  private View view2131296554;

  private View view2131296553;

  private View view2131296539;

  private View view2131296460;

  @UiThread
  public MusicActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.story_list_recycler, "field 'mRecycler'", RecyclerView.class);
    // Views that also take clicks are first found untyped, so one reference can be cast into the
    // field and also given a listener.
    view = Utils.findRequiredView(source, R.id.music_return, "field 'musicReturn' and method 'onClick'");
    target.musicReturn = Utils.castView(view, R.id.music_return, "field 'musicReturn'", ImageView.class);
    view2131296531 = view;
    // All five listeners call the same target.onClick(View), so the view passed in is the only way
    // the activity can tell the buttons apart. The debouncing base class drops a click that
    // arrives before it has re-enabled itself after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.beginMusic = Utils.findRequiredViewAsType(source, R.id.begin_music, "field 'beginMusic'", TextView.class);
    target.progressMusic = Utils.findRequiredViewAsType(source, R.id.progress_music, "field 'progressMusic'", SeekBar.class);
    target.endMusic = Utils.findRequiredViewAsType(source, R.id.end_music, "field 'endMusic'", TextView.class);
    view = Utils.findRequiredView(source, R.id.previous_music, "field 'previousMusic' and method 'onClick'");
    target.previousMusic = Utils.castView(view, R.id.previous_music, "field 'previousMusic'", ImageView.class);
    view2131296554 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_music, "field 'playMusic' and method 'onClick'");
    target.playMusic = Utils.castView(view, R.id.play_music, "field 'playMusic'", ImageView.class);
    view2131296553 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_music, "field 'nextMusic' and method 'onClick'");
    target.nextMusic = Utils.castView(view, R.id.next_music, "field 'nextMusic'", ImageView.class);
    view2131296539 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.musicVolumeS = Utils.findRequiredViewAsType(source, R.id.music_volume_s, "field 'musicVolumeS'", ImageView.class);
    target.volumeMusic = Utils.findRequiredViewAsType(source, R.id.volume_music, "field 'volumeMusic'", SeekBar.class);
    target.musicVolumeE = Utils.findRequiredViewAsType(source, R.id.music_volume_e, "field 'musicVolumeE'", ImageView.class);
    target.txtMusicCategory = Utils.findRequiredViewAsType(source, R.id.txt_music_category, "field 'txtMusicCategory'", TextView.class);
    target.txtMusicName = Utils.findRequiredViewAsType(source, R.id.txt_music_name, "field 'txtMusicName'", AlwaysMarqueeTextView.class);
    view = Utils.findRequiredView(source, R.id.img_downloaded, "field 'imgDownloaded' and method 'onClick'");
    target.imgDownloaded = Utils.castView(view, R.id.img_downloaded, "field 'imgDownloaded'", ImageView.class);
    view2131296460 = view;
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
    // A second call stops here instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The activity's fields are cleared first, so code in the activity that reaches for these
    // views after unbinding sees null.
    target.mRecycler = null;
    target.musicReturn = null;
    target.beginMusic = null;
    target.progressMusic = null;
    target.endMusic = null;
    target.previousMusic = null;
    target.playMusic = null;
    target.nextMusic = null;
    target.musicVolumeS = null;
    target.volumeMusic = null;
    target.musicVolumeE = null;
    target.txtMusicCategory = null;
    target.txtMusicName = null;
    target.imgDownloaded = null;

    // Each anonymous listener holds target, so removing the listeners stops the views from keeping
    // the activity reachable.
    view2131296531.setOnClickListener(null);
    view2131296531 = null;
    view2131296554.setOnClickListener(null);
    view2131296554 = null;
    view2131296553.setOnClickListener(null);
    view2131296553 = null;
    view2131296539.setOnClickListener(null);
    view2131296539 = null;
    view2131296460.setOnClickListener(null);
    view2131296460 = null;

    this.target = null;
  }
}
