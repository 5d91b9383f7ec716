/*
 * Keeps one process-wide list of purchasable items in a static field, so rows outlive any one
 * activity, and the shown class has no method that removes them. AddItem returns a row index, and
 * every getter and setter is keyed by that index. GetRowForItemId turns an item id into its index
 * with a linear scan. UpdatePurchaseTable writes each row to the log under the GSPurchaseTable tag
 * as "id | name | price | state".
 */
package com.welbelia.common;

import android.util.Log;

import java.util.ArrayList;

/**
 * The in-app purchase grid that the engine fills with AddItem; rows start "unpurchased".
 */
public class GSPurchaseTable {

    private static final String LOG_TAG = "GSPurchaseTable";

    /**
     * Every new row starts in state "unpurchased". After AddItem, only name, price and state are
     * changed, through the setters below.
     */
    private static class Row {
        String itemId, name, price, state = "unpurchased", itemType, consumableType;
        boolean consumable;
        int consumableQty;
    }

    private static final ArrayList<Row> _rows = new ArrayList<>();

    /**
     * Appends with no check for duplicates: adding "gold" twice makes two rows, and
     * GetRowForItemId then finds the first. The index returned is size minus one, so the first
     * item gets 0.
     */
    public static int AddItem(String itemId, String name, String price, boolean consumable, String itemType, String consumableType, int consumableQty) {
        Row row = new Row();
        row.itemId = itemId;
        row.name = name;
        row.price = price;
        row.consumable = consumable;
        row.itemType = itemType;
        row.consumableType = consumableType;
        row.consumableQty = consumableQty;
        _rows.add(row);
        return _rows.size() - 1;
    }

    public static int NumberOfRows() { return _rows.size(); }

    /**
     * Returns -1 when no row matches, and passing -1 to a row accessor throws from ArrayList.get,
     * so callers must check. A row whose itemId is null throws NullPointerException during the
     * scan.
     */
    public static int GetRowForItemId(String itemId) {
        for (int r = 0; r < _rows.size(); r++) {
            if (_rows.get(r).itemId.equals(itemId)) return r;
        }
        return -1;
    }

    /**
     * No accessor checks bounds, so any index outside 0 to NumberOfRows() minus 1 throws
     * IndexOutOfBoundsException.
     */
    public static String GetItemState(int row) { return _rows.get(row).state; }
    public static void SetItemState(int row, String state) { _rows.get(row).state = state; }
    public static void SetItemName(int row, String name) { _rows.get(row).name = name; }
    public static void SetItemPrice(int row, String price) { _rows.get(row).price = price; }
    public static boolean IsConsumable(int row) { return _rows.get(row).consumable; }
    public static String ItemType(int row) { return _rows.get(row).itemType; }
    public static String ItemConsumableType(int row) { return _rows.get(row).consumableType; }
    public static int ItemConsumableQty(int row) { return _rows.get(row).consumableQty; }

    /** Hands the rows to the engine's grid; the engine is not rebuilt here, so they go to the log. */
    public static void UpdatePurchaseTable() {
        for (Row row : _rows) {
            Log.i(LOG_TAG, row.itemId + " | " + row.name + " | " + row.price + " | " + row.state);
        }
    }
}
