package com.google.android.material.a;

import android.util.Property;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.R;

/**
 * A {@link Property} representing the children alpha. The value is stored as a tag on the
 * {@link ViewGroup} and applied to each of its children; the group's own alpha is not changed.
 */
public class d extends Property<ViewGroup, Float> {

  /**
   * One shared instance is used, because the alpha itself lives in a view tag, not in this object.
   */
  public static final Property<ViewGroup, Float> a =
      new d("childrenAlpha");

  private d(String name) {
    super(Float.class, name);
  }

  @NonNull
  @Override
  public Float get(@NonNull ViewGroup viewGroup) {
    return a(viewGroup);
  }

  @Override
  public void set(@NonNull ViewGroup viewGroup, @NonNull Float alpha) {
    a(viewGroup, alpha);
  }

  @NonNull
  public Float a(@NonNull ViewGroup viewGroup) {
    Float alpha = (Float) viewGroup.getTag(R.id.mtrl_internal_children_alpha_tag);
    // A group whose tag was never set reports full opacity.
    return alpha != null ? alpha : 1f;
  }

  public void a(@NonNull ViewGroup viewGroup, @NonNull Float alpha) {
    float value = alpha;
    viewGroup.setTag(R.id.mtrl_internal_children_alpha_tag, value);
    int childCount = viewGroup.getChildCount();
    // Only the children present now are changed, so children added later keep their own alpha.
    for (int i = 0; i < childCount; i++) {
      viewGroup.getChildAt(i).setAlpha(value);
    }
  }
}
