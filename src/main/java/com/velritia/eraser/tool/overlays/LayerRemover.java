/*
 * A layout holding a trash button. A tap reports the layer and index last given to setLayer to the
 * registered listener; with no listener set, the tap is ignored.
 */
package com.velritia.eraser.tool.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.velritia.eraser.tool.R;

import us.quasatro.canvas.ImageLayer;

public class LayerRemover extends RelativeLayout implements View.OnClickListener {

	private LayerRemoveListener listener;
	protected int layerIndex;
	protected ImageLayer layer;
	private ImageButton trashButton;

	public interface LayerRemoveListener {
		void onLayerRemoved(ImageLayer layer, int index);
	}

	public LayerRemover(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated into this view itself, so the button lives inside this layout.
		View inflated = inflate(context, R.layout.view_remove_layer, this);
		trashButton = inflated.findViewById(R.id.layer_remove_button);
		trashButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Before setLayer is called, this passes null and 0.
			listener.onLayerRemoved(layer, layerIndex);
		}
	}

	public void setLayer(ImageLayer layer, int index) {
		this.layer = layer;
		this.layerIndex = index;
	}

	public void setListener(LayerRemoveListener listener) {
		this.listener = listener;
	}
}
