/*
 * Shows a title, a cancel button and two choice buttons. Either choice closes the dialog and then
 * calls the layers listener, passing whether the empty option was tapped.
 */
package com.velritia.eraser.tool.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.layers.LayersDrawer;

/**
 * Lets the user add a foreground layer either empty or from a picked image.
 */
public class LayerAddingDialog extends SwipingDialog implements View.OnClickListener {

    private LayersDrawer.LayersDrawerListener listener;

    public LayerAddingDialog(Context context, LayersDrawer.LayersDrawerListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void setSpecificContentView() {
        setContentView(R.layout.dialog_layer_adding);
    }

    @Override
    protected void initViews() {
        // Only the title and cancel views go into base fields. The two choice views are just wired
        // to this dialog's onClick.
        titleView = findViewById(R.id.dialog_layer_adding_title);
        buttonCancelView = findViewById(R.id.dialog_layer_adding_cancel);
        findViewById(R.id.dialog_layer_adding_empty).setOnClickListener(this);
        findViewById(R.id.dialog_layer_adding_image).setOnClickListener(this);
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.dialog_layer_adding_title);
        buttonCancelTxt = context.getString(R.string.cancel);
    }

    @Override
    public void onClick(View view) {
        // Closed before the callback, so the dialog is gone by the time the listener acts.
        forceClose();
        // The first argument is always true. The second is true for the empty option and false for
        // the image option, the only other view with this listener.
        listener.addNewLayer(true, view.getId() == R.id.dialog_layer_adding_empty);
    }

}
