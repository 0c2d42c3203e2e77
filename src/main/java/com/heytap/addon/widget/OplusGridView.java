/*
 * Extends View but holds a separate platform grid view for the running version, made in the
 * constructor. setAppInfo converts a two-dimensional array of GridItemInfo into that grid's item
 * type and hands it over. The getters expose the grid, and the one for the other version returns
 * null.
 */
package com.heytap.addon.widget;

import android.content.Context;
import android.view.View;

import com.color.widget.ColorGridView;
import com.color.widget.ColorItem;
import com.heytap.addon.version.BuildVersion;
import com.oplus.widget.OplusItem;

/**
 * oplus gridview wrapper.
 * */
public class OplusGridView extends View {

    private com.oplus.widget.OplusGridView oplusGrid;
    private ColorGridView colorGrid;
    public static int defaultColumns;

    static {
        if (BuildVersion.isAndroid11OrLater()) {
            defaultColumns = 4;
        } else {
            defaultColumns = 4;
        }
    }

    /**
     * Creates a new instance of {@code OplusGridView}.
     */
    public OplusGridView(Context context) {
        super(context);
        if (BuildVersion.isAndroid11OrLater()) {
            oplusGrid = new com.oplus.widget.OplusGridView(context);
        } else {
            colorGrid = new ColorGridView(context);
        }
    }

    /**
     * Set app info.
     * @param appInfo item array
     */
    public void setAppInfo(GridItemInfo[][] appInfo) {
        // Rows may differ in length, since each row array is sized from its own source row: source
        // rows of 4 and 2 give a jagged array with rows of 4 and 2. A null array, row or cell
        // throws NullPointerException.
        int length = appInfo.length;
        if (BuildVersion.isAndroid11OrLater()) {
            OplusItem[][] items = new OplusItem[length][];
            for (int i = 0; i < length; i++) {
                items[i] = new OplusItem[appInfo[i].length];
                for (int j = 0; j < appInfo[i].length; j++) {
                    // A cell whose oplus item was never set passes null into the grid.
                    items[i][j] = appInfo[i][j].getOplusItem();
                }
            }
            oplusGrid.setAppInfo(items);
        } else {
            ColorItem[][] items = new ColorItem[length][];
            for (int i = 0; i < length; i++) {
                items[i] = new ColorItem[appInfo[i].length];
                for (int j = 0; j < appInfo[i].length; j++) {
                    items[i][j] = appInfo[i][j].getColorItem();
                }
            }
            colorGrid.setAppInfo(items);
        }
    }

    public com.oplus.widget.OplusGridView getOplusGridView() {
        return oplusGrid;
    }

    public ColorGridView getColorGridView() {
        return colorGrid;
    }
}
