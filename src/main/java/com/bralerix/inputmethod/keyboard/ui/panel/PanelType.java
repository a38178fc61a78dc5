/*
 * Lists each panel the keyboard can show, with its BoardState class, whether it is reused as a
 * single instance or built fresh on each open, and the layer whose PanelManager stack it goes
 * into. PanelManager compares getClassName with the runtime class name of stacked and cached
 * panels, so each constant's class is also its identity in those stacks. No constant here uses the
 * EXTRA layer.
 */
package com.bralerix.inputmethod.keyboard.ui.panel;

import com.bralerix.inputmethod.keyboard.ui.board.BgAlbumOptionBoard;
import com.bralerix.inputmethod.keyboard.ui.board.BoardBgAlbum;
import com.bralerix.inputmethod.keyboard.ui.board.EmojiGuideBoard;
import com.bralerix.inputmethod.keyboard.ui.board.FunEmojiBoard;
import com.bralerix.inputmethod.keyboard.ui.board.FunctionBoard;
import com.bralerix.inputmethod.keyboard.ui.popup.GalleryPopup;
import com.bralerix.inputmethod.keyboard.ui.popup.ImagePopup;
import com.bralerix.inputmethod.keyboard.ui.popup.StickerPopup;
import com.bralerix.inputmethod.keyboard.ui.popup.WallpaperPopup;
import com.bralerix.inputmethod.keyboard.ui.panel.state.BoardState;

public enum PanelType {
    BOARD_INPUT(FunctionBoard.class, BoardState.InstanceMode.SINGLEINSTANCE, BoardState.Layer.BOARD),
    BOARD_EMOJI(FunEmojiBoard.class, BoardState.InstanceMode.SINGLEINSTANCE, BoardState.Layer.BOARD),

    BOARD_BG_ALBUM(BoardBgAlbum.class, BoardState.InstanceMode.SINGLEINSTANCE, BoardState.Layer.BOARD),
    BOARD_OPTION(BgAlbumOptionBoard.class, BoardState.InstanceMode.SINGLEINSTANCE, BoardState.Layer.BOARD),
    /**
     * STANDARD: each open builds a new instance, and closing calls onClose instead of caching it.
     */
    BOARD_GUIDE_FUNCTION_EMOJI(EmojiGuideBoard.class, BoardState.InstanceMode.STANDARD, BoardState.Layer.BOARD),

    POPUP_IMAGE(ImagePopup.class, BoardState.InstanceMode.SINGLEINSTANCE, BoardState.Layer.POPUP),
    POPUP_WALLPAPER(WallpaperPopup.class, BoardState.InstanceMode.SINGLEINSTANCE, BoardState.Layer.POPUP),
    POPUP_GALLERY(GalleryPopup.class, BoardState.InstanceMode.SINGLEINSTANCE, BoardState.Layer.POPUP),

    /**
     * The layer, not the name, decides the stack: the controller sends this type to its float
     * manager.
     */
    POPUP_FUNCTION_EMOJI(StickerPopup.class, BoardState.InstanceMode.STANDARD, BoardState.Layer.FLOAT);

    private Class panelClass;
    private BoardState.InstanceMode instanceMode;
    private BoardState.Layer layer;

    PanelType(Class panelClass, BoardState.InstanceMode instanceMode, BoardState.Layer layer) {
        this.panelClass = panelClass;
        this.instanceMode = instanceMode;
        this.layer = layer;
    }

    /**
     * Builds the panel by reflection through its no-argument constructor; any exception is
     * swallowed and null returned, and the cast to the caller's T is unchecked.
     */
    public <T extends BoardState> T createPanel() {
        BoardState panel = null;
        try {
            panel = (BoardState) panelClass.newInstance();
        } catch (Exception err) {
        }
        return (T) panel;
    }

    /**
     * Compared against getClass().getName() of live panels, which matches because createPanel
     * instantiates exactly this class.
     */
    public String getClassName() {
        return panelClass.getName();
    }

    public BoardState.InstanceMode getInstanceMode() {
        return instanceMode;
    }

    public BoardState.Layer getLayer() {
        return layer;
    }
}
