/*
 * The host's part: Robolectric's own shadow of ViewAnimator keeps the page on show in a field of its
 * own, which removeAllViews leaves as it was, where Android's ViewAnimator goes back to the first
 * page. This shadow implements nothing, so ViewAnimator and ViewFlipper run Android's code, as on a
 * device. robolectric.properties registers it.
 */
package stubs;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class ViewAnimatorAsOnADevice extends ShadowViewGroup {
}
