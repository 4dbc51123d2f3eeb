/*
 * Switches a screen area between the soft keyboard and a custom panel that occupies the same
 * space. KeyboardPanelBase subclasses supply the panel height and layout callbacks. setPanel must
 * run first: it hides the content view and installs a global layout listener that tracks the
 * height while the panel is hidden. show sizes and reveals the panel, then hides the keyboard,
 * while setKeyboardShown collapses the panel to zero height.
 */
package app.input;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyboardPanelController {

    private Context context;
    private KeyboardPanelBase panel;

    public KeyboardPanelController(Context context) {
        this.context = context;
    }

    /**
     * Content, root and anchor views must already be set on the panel, since this dereferences
     * contentView and registers the listener on it.
     */
    public void setPanel(KeyboardPanelBase panel) {
        this.panel = panel;
        this.panel.contentView.setVisibility(View.GONE);
        this.panel.attachLayoutListener();
    }

    public void ensureVisible() {
        if (!isShown()) show();
    }

    public void show() {
        panel.showContent();
        if (panel.anchorView != null) {
            SoftKeyboard.hideKeyboard(context, panel.anchorView);
        }
    }

    public void setKeyboardShown(boolean shown) {
        if (panel.anchorView != null && shown) {
            SoftKeyboard.showKeyboard(context, panel.anchorView);
        }
        // Showing the keyboard collapses the panel without forcing a relayout; hiding it collapses
        // with onLayoutChanged and an immediate root relayout.
        panel.collapse(!shown);
    }

    public boolean isShown() {
        return panel.isContentShown();
    }

    public static abstract class KeyboardPanelBase {
        private int height = 0;
        private View rootView;
        private View anchorView;
        private View contentView;


        public KeyboardPanelBase(Context context) {
        }

        protected abstract int measureHeight();

        protected abstract void onLayoutChanged();

        protected abstract void onContentShown();

        boolean isContentShown() {
            // A visible view still counts as hidden once collapse has laid it out at zero height.
            return contentView.isShown() && contentView.getHeight() > 0;
        }

        void showContent() {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            // The measured height is stored too, so the layout listener compares against it.
            lp.height = this.height = measureHeight();
            contentView.setLayoutParams(lp);
            contentView.setVisibility(View.VISIBLE);

            onContentShown();
        }

        public View getRootView() {
            return rootView;
        }

        protected View getAnchorView() {
            return anchorView;
        }

        protected int getPanelHeight() {
            return height;
        }

        public void setRootView(View root) {
            rootView = root;
        }

        public void setAnchorView(View anchor) {
            anchorView = anchor;
        }

        public void setContentView(View content) {
            contentView = content;
        }

        public void attachLayoutListener() {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int newHeight = measureHeight();
                    // Relayout the root when the panel is hidden and its height changed
                    if (contentView != null && !isContentShown()) {
                        onLayoutChanged();
                        if (height != newHeight) {
                            rootView.requestLayout();
                        }
                    }
                    height = newHeight;
                }
            });

        }

        void collapse(boolean immediately) {
            // Only the layout params change, so the view stays visible and isContentShown turns
            // false only after the next layout.
            contentView.getLayoutParams().height = 0;
            if (immediately) {
                onLayoutChanged();
                rootView.requestLayout();
            }
        }
    }
}
