// Stand-in for loadingeverywhere's GenericStatusLayout (not served): a FrameLayout put in place of a content view that shows a loading, empty or error layer over it.
package com.lsjwzh.loadingeverywhere;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The layers are built by the ILayerCreator the first time each one is shown.
 */
public class GenericStatusLayout extends FrameLayout {

    public interface ILayerCreator {
        View createLoadingLayer();

        View createEmptyLayer();

        View createErrorLayer();
    }

    private ILayerCreator layerCreator;
    private View loadingLayer;
    private View emptyLayer;
    private View errorLayer;

    public GenericStatusLayout(Context context) {
        super(context);
    }

    public void setLayerCreator(ILayerCreator layerCreator) {
        this.layerCreator = layerCreator;
    }

    /**
     * Puts this layout where the view stands in its parent, with the same layout params, and
     * holds the view beneath the layers.
     */
    public void attachTo(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            parent.removeView(view);
            parent.addView(this, index, params);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showLoading() {
        if (loadingLayer == null && layerCreator != null)
            loadingLayer = addLayer(layerCreator.createLoadingLayer());
        show(loadingLayer);
    }

    public void hideLoading() {
        hide(loadingLayer);
    }

    public void showEmpty() {
        if (emptyLayer == null && layerCreator != null)
            emptyLayer = addLayer(layerCreator.createEmptyLayer());
        show(emptyLayer);
    }

    public void hideEmpty() {
        hide(emptyLayer);
    }

    public void showError() {
        if (errorLayer == null && layerCreator != null)
            errorLayer = addLayer(layerCreator.createErrorLayer());
        show(errorLayer);
    }

    public void hideError() {
        hide(errorLayer);
    }

    private View addLayer(View layer) {
        if (layer != null)
            addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layer;
    }

    private void show(View layer) {
        if (layer != null) {
            layer.setVisibility(View.VISIBLE);
            layer.bringToFront();
        }
    }

    private void hide(View layer) {
        if (layer != null)
            layer.setVisibility(View.GONE);
    }
}
