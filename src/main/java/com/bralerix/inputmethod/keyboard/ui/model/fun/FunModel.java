/*
 * Names a fun type and its tab icon. FunModelBuilder is the only code that sets funType and
 * resourceId, and it returns the content subclass for the type, which callers can cast to
 * FunContentModel to fetch categories.
 */
package com.bralerix.inputmethod.keyboard.ui.model.fun;

/**
 * One type of the fun board (emoji, GIF, emoticon) with the icon of its bottom tab. The builder
 * hands out the content model that serves the type's categories and items.
 */
public class FunModel {

    public enum FunType {
        FUN_TYPE_EMOJI,
        FUN_TYPE_GIF,
        FUN_TYPE_EMOTICON
    }

    private FunType funType;
    private int resourceId;

    /**
     * Used directly, this leaves a null type and resource id 0.
     */
    public FunModel() {
    }

    public FunType getFunType() {
        return funType;
    }

    public int getResourceId() {
        return resourceId;
    }

    public static class FunModelBuilder {
        private final FunType funType;
        private int resourceId;

        public FunModelBuilder(FunType funType) {
            this.funType = funType;
        }

        public FunModelBuilder setResourceId(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public FunModel build() {
            FunModel model;
            // A null funType makes this switch throw NullPointerException; the default branch
            // gives a plain FunModel with no content methods.
            switch (funType) {
                case FUN_TYPE_EMOJI:
                    model = new EmojiModel();
                    break;
                case FUN_TYPE_GIF:
                    model = new GifModel();
                    break;
                case FUN_TYPE_EMOTICON:
                    model = new EmoticonModel();
                    break;
                default:
                    model = new FunModel();
                    break;
            }
            // Being nested in FunModel, the builder can set these private fields directly on any
            // subclass.
            model.funType = funType;
            model.resourceId = resourceId;
            return model;
        }
    }
}
