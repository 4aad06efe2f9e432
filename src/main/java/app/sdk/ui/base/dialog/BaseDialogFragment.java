package app.sdk.ui.base.dialog;

import app.core.AppHelper;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of every SDK dialog: inflates the layout named by getLayoutName, then runs initArgs,
 * bindViews, initContent and bindEvents in that order. Not cancelable; back goes to onKeyBack.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract String getLayoutName();

    public abstract void bindViews(View root);

    public abstract void initArgs();

    public abstract void initContent();

    public abstract void bindEvents();

    /**
     * Back key release; true consumes it. Default: ignored.
     */
    public boolean onKeyBack() {
        return false;
    }

    /**
     * Called from onStart to hide the system bars; empty by default.
     */
    public void hideSystemUi() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closed only through the dialog's own buttons.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Allowed here because the dialog's content view is set only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(AppHelper.getLayoutResId(getActivity(), getLayoutName()), container, false);
        // initArgs comes first so bindViews can use the arguments. Views exist only from bindViews
        // on, so initContent and bindEvents must follow it.
        initArgs();
        bindViews(view);
        initContent();
        bindEvents();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The layout draws the card itself.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        hideSystemUi();
        // Installed in onStart, so it is set again each time the dialog starts.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release reaches onKeyBack, so one press calls it once. The down event
                // is not consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return onKeyBack();
                }
                return false;
            }
        });
    }
}
