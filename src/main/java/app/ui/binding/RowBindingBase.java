/*
 * Shared base for the profile-row bindings, holding the avatar, name and character views that
 * CastItemBinding and PersonItemBinding pass in.
 */
package app.ui.binding;

import androidx.databinding.ViewDataBinding;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.imageview.ShapeableImageView;

public abstract class RowBindingBase extends ViewDataBinding {
  public static final int UNSET_FLAGS = 0;

  public final ShapeableImageView avatarView;

  public final TextView characterView;

  public final TextView nameView;

  /**
   * The argument order is avatar, character, name, not the field order, so subclasses must pass
   * tv_character before tv_name.
   */
  public RowBindingBase(View root, ShapeableImageView avatarView, TextView characterView,
      TextView nameView) {
    super(root);
    this.avatarView = avatarView;
    this.nameView = nameView;
    this.characterView = characterView;
  }
}
