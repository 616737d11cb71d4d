package app.settings;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ScrollView;

import com.debridxtream.tv.R;

import host.HostActivity;

import kotlin.jvm.functions.Function1;

import app.player.TrackSelectionAdapter;

import screen.ScreenRef;

/**
 * Dialog click handler whose target type depends on mode.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object target;

    public DialogActionListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                Function1 brand = (Function1) this.target;
                // Dismisses first, then passes the clicked item index.
                dialogInterface.dismiss();
                brand.invoke(i);
                return;
            case 1:
                ScreenRef screenRef = (ScreenRef) this.target;
                // Closes this dialog, then opens a single-line input for a Stremio manifest URL.
                dialogInterface.dismiss();
                l1.y_2 fragment = (SettingsFragment) screenRef.fragment;
                EditText editText = new EditText(fragment.f0());
                editText.setHint("https://addon.example/config/manifest.json");
                // White text; -7829368 is Color.GRAY.
                editText.setTextColor(-1);
                editText.setHintTextColor(-7829368);
                editText.setPadding(40, 30, 40, 30);
                editText.setSingleLine();
                editText.setHorizontallyScrolling(true);
                editText.setInputType(16);
                // 6 is IME_ACTION_DONE.
                editText.setImeOptions(6);
                h.f_2 builder = new h.f_2(fragment.f0());
                builder.a(R.string.c_add_stremio_addon);
                h.b_2 params = builder.a;
                params.f = params.a.getText(R.string.c_paste_the_full_stremio_manifest);
                ScrollView scrollView = new ScrollView(fragment.f0());
                // The ScrollView lets the long input scroll.
                scrollView.addView(editText);
                builder.setView(scrollView).setPositiveButton(R.string.c_add, new DialogClickHandler(0, editText, screenRef)).setNegativeButton(android.R.string.cancel, new DismissClickListener(1)).b();
                return;
            case 2:
                // Does not dismiss; the clicked index goes to onTrackSelected.
                Function1 function1 = ((TrackSelectionAdapter) this.target).onTrackSelected;
                function1.invoke(i);
                return;
            // Finishes the host activity.
            default:
                ((HostActivity) this.target).activity.finish();
                return;
        }
    }
}
