/*
 * Checks FastImageBlurCompat.blur on a view that records every RenderEffect set on it. blur
 * returns the same bitmap and sets a non-null effect. It sets another effect each time the view's
 * layout size changes. After clean it sets null and stops reacting to layout.
 */
package com.dylanvann.fastimage.transformations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RenderEffect;
import android.widget.ImageView;
import com.belnevio.example.Host;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastImageBlurCompatTest {
  /** An ImageView that keeps each RenderEffect set on it. */
  static class RecordingView extends ImageView {
    /**
     * Keeps every effect in call order, nulls included, then hands it to ImageView so the view
     * behaves as usual.
     */
    final List<RenderEffect> effects = new ArrayList<>();

    RecordingView(Context context) {
      super(context);
    }

    @Override
    public void setRenderEffect(RenderEffect effect) {
      effects.add(effect);
      super.setRenderEffect(effect);
    }
  }

  @Test
  public void blurFollowsTheViewSizeUntilCleaned() {
    Host host = new Host();
    RecordingView view = new RecordingView(host.activity);
    // A 270x270 view showing a 1080x1080 bitmap: the image is drawn at a quarter of its size.
    view.layout(0, 0, 270, 270);
    Bitmap bitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);

    // The same bitmap comes back, so the blur is applied as an effect on the view rather than to a
    // new bitmap.
    assertSame(bitmap, FastImageBlurCompat.blur(host.context, bitmap, 20f, view));
    assertEquals(1, view.effects.size());
    assertNotNull(view.effects.get(0));

    view.layout(0, 0, 540, 540); // a new size: the blur is applied again
    assertEquals(2, view.effects.size());
    assertNotNull(view.effects.get(1));

    FastImageBlurCompat.clean(view);
    assertEquals(3, view.effects.size());
    assertNull(view.effects.get(2));
    view.layout(0, 0, 270, 270); // cleaned: no blur comes back
    assertEquals(3, view.effects.size());
  }
}
