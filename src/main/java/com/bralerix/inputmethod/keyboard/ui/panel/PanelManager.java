/*
 * Keeps a stack of BoardState panels over one ViewGroup: the top entry is the active panel, and
 * each lower one was paused when something was pushed over it. showPanel pauses the current top
 * and pushes the result of openPanel, which runs onEnter or onNewIntent, adds the view, then calls
 * onShow and onActivate. When closeIfTop or popToBase pops a single-instance panel, its view is
 * removed and the panel is parked in a cache keyed by class name, and the next open of that type
 * takes it back; destroyAll closes both stacked and cached panels.
 */
package com.bralerix.inputmethod.keyboard.ui.panel;

import android.content.Intent;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.ui.panel.state.BoardState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class PanelManager {
    /**
     * The bottom entry is the base that popToBase keeps.
     */
    public Stack<BoardState> panels = new Stack<>();
    private ViewGroup container;
    /**
     * Holds only popped single-instance panels; an entry leaves the cache when reused, so an
     * instance is never both cached and stacked.
     */
    private Map<String, BoardState> cachedPanels = new HashMap<>();

    public PanelManager(ViewGroup container) {
        this.container = container;
    }

    private void activatePanel(BoardState panel) {
        panel.onActivate();
    }

    private BoardState openPanel(PanelType panelType, Intent params) {
        BoardState result;

        if (panelType.getInstanceMode() == BoardState.InstanceMode.SINGLEINSTANCE) {
            // reuse a cached single-instance panel if one exists
            result = cachedPanels.get(panelType.getClassName());
            if (result != null) {
                // A reused panel gets onNewIntent instead of onEnter and keeps its existing view,
                // so createView is not called again.
                result.onNewIntent(params);
                cachedPanels.remove(panelType.getClassName());
            } else {
                result = panelType.createPanel();
                result.onEnter(params);
                result.setView(result.createView(container));
            }
        } else {
            // STANDARD types get a fresh instance and view on every open.
            result = panelType.createPanel();
            result.onEnter(params);
            result.setView(result.createView(container));
        }

        // A reused panel's view was removed in destroyPanel, so its parent is null and it is added
        // back; the check avoids adding a view that already has a parent, which addView rejects
        // with IllegalStateException.
        if (result.view.getParent() == null) {
            container.addView(result.view);
        }

        result.onShow();
        result.onActivate();

        return result;
    }

    private void pausePanel(BoardState panel) {
        panel.onPause();
    }

    private void destroyPanel(BoardState panel) {
        panel.onPause();
        container.removeView(panel.view);
        // STANDARD panels are closed for good; single-instance ones skip onClose and keep their
        // view for reuse.
        if (panel.getInstanceType() != BoardState.InstanceMode.SINGLEINSTANCE) {
            panel.onClose();
        } else {
            //cache panel
            cachedPanels.put(panel.getClass().getName(), panel);
        }
    }

    public PanelManager popToBase() {
        // Destroys entries from the top down until one is left; an empty or one-entry stack is
        // left unchanged.
        while (this.panels.size() > 1) {
            this.destroyPanel(this.panels.peek());
            this.panels.pop();
        }
        return this;
    }

    /**
     * Only the top entry is compared, and deeper entries of the same type stay. The entry that
     * becomes top then gets onActivate.
     */
    public PanelManager closeIfTop(PanelType panelType) {
        if (!panels.isEmpty()) {
            if (panels.peek().getClass().getName().equals(panelType.getClassName())) {
                if (this.panels.size() > 0) {
                    this.destroyPanel(this.panels.peek());
                    this.panels.pop();
                }
                if (this.panels.size() > 0) {
                    this.activatePanel(this.panels.peek());
                }
            }
        }
        return this;
    }

    public PanelManager showPanel(PanelType viewType, Intent params) {
        if (this.panels.size() > 0) {
            if (viewType.getInstanceMode() == BoardState.InstanceMode.SINGLEINSTANCE) {//singleton
                // Only the top is compared: the same single-instance type on top is kept and the
                // intent dropped, while one deeper in the stack does not stop another instance
                // from being opened and pushed.
                if (viewType.getClassName().contentEquals(this.panels.peek().getClass().getName())) {
                    return this;//already on top
                }
            }

            // Example: with stack [Input], showPanel(BOARD_EMOJI) calls onPause on Input, then
            // pushes Emoji, giving [Input, Emoji].
            this.pausePanel(this.panels.peek());
        }
        this.panels.push(openPanel(viewType, params));
        return this;
    }

    public <T extends BoardState> T findPanel(PanelType panelType) {
        // Stack iterates from index 0, the bottom, so the lowest matching entry is returned;
        // cached panels are not searched.
        Iterator<BoardState> iterator = panels.iterator();
        while (iterator.hasNext()) {
            BoardState panel = iterator.next();
            if (panel.getClass().getName().equals(panelType.getClassName())) {
                return (T) panel;
            }
        }
        return null;
    }

    public void destroyAll() {
        // Unlike destroyPanel, every stacked entry gets onClose here, single-instance ones
        // included, and none is cached.
        while (this.panels.size() > 0) {
            BoardState panel = this.panels.pop();
            panel.onPause();
            this.container.removeView(panel.view);
            panel.onClose();
        }

        //destroy cached panels
        for (BoardState panel: cachedPanels.values()) {
            panel.onClose();
        }
        cachedPanels.clear();

    }

    public boolean isTopVisible() {
        if (!panels.isEmpty()) {
            return panels.peek().isShown();
        }
        return false;
    }

    public void resumeTop() {
        if (!panels.isEmpty()) {
            // onResume and onSuspend follow host visibility for the top entry only, apart from the
            // onPause/onActivate pair used when panels are stacked.
            panels.peek().onResume();
        }
    }

    public void pauseTop() {
        if (!panels.isEmpty()) {
            panels.peek().onSuspend();
        }
    }
}
