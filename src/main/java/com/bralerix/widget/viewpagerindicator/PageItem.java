package com.bralerix.widget.viewpagerindicator;

/**
 * An item with its own page in an indicator-driven pager (e.g. a GIF tag).
 */
public interface PageItem {
}
