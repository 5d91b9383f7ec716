/*
 * Drives GoogleBillingInAppPurchase against a BillingClient whose catalogue and owned purchases
 * each test sets. Results are read from the log: the last line logged for each GSPurchaseTable
 * row, and the engine events. Before each test the static purchase table is emptied and three rows
 * are added, gold, vip and unknown, of which only gold and vip are in the store catalogue.
 */
package com.welbelia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.welbelia.common.GSPurchaseTable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PurchaseTest extends AppTestCase {
    private GoogleBillingInAppPurchase billing;

    @Before
    public void fillStoreAndTable() throws Exception {
        billing = (GoogleBillingInAppPurchase) activity.getIAPProvider();
        // _rows is static and outlives the activity, so without this clear the rows of earlier
        // tests would remain and AddItem would append duplicates.
        Field rows = GSPurchaseTable.class.getDeclaredField("_rows");
        rows.setAccessible(true);
        ((List<?>) rows.get(null)).clear();
        BillingClient.clearStore();
        GSPurchaseTable.AddItem("gold", "gold", "", true, "coins", "Gold", 10);
        GSPurchaseTable.AddItem("vip", "vip", "", false, "subscription", null, 0);
        GSPurchaseTable.AddItem("unknown", "Unknown", "?", false, "item", null, 0);
        BillingClient.addToCatalogue(details("gold", BillingClient.SkuType.INAPP, "Gold Pack", "$0.99"));
        BillingClient.addToCatalogue(details("vip", BillingClient.SkuType.SUBS, "VIP", "$4.99"));
    }

    /**
     * Builds store details from JSON. Every item has the same micros amount and currency; only the
     * id, type, title and price differ.
     */
    private static SkuDetails details(String sku, String type, String title, String price) throws Exception {
        return new SkuDetails(new JSONObject().put("productId", sku).put("type", type).put("title", title)
                .put("price", price).put("price_amount_micros", 990000).put("price_currency_code", "USD").toString());
    }

    /**
     * Builds a purchased state with the token "token-" followed by the id; the second constructor
     * argument is the signature.
     */
    private static Purchase purchased(String sku) throws Exception {
        return new Purchase(new JSONObject().put("productId", sku).put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("purchaseToken", "token-" + sku).toString(), "c2lnbmF0dXJl");
    }

    /** What the engine's grid last got for the row: "id | name | price | state". */
    private static String row(String sku) {
        // Keeps the last matching line, so it shows the most recent UpdatePurchaseTable. The
        // trailing " |" stops one id from matching a longer id that starts with it.
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GSPurchaseTable")) {
            if (item.msg.startsWith(sku + " |")) last = item.msg;
        }
        return last;
    }

    private static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) messages.add(item.msg);
        return messages;
    }

    /** The billing service goes away, as it may at any time. */
    private void dropClient() throws Exception {
        ((BillingClient) field(billing, "_billingClient")).endConnection();
    }

    private void requestData() {
        billing.requestPurchaseData(new String[] {"gold", "vip", "unknown"});
        idle();
    }

    @Test
    public void purchaseDataFillsKnownRowsThenTellsTheEngine() {
        // Store titles and prices replace the name and price of gold and vip, while unknown keeps
        // its own. All rows are logged before the InAppPurchaseDataReceived event.
        requestData();
        assertEquals("gold | Gold Pack | $0.99 | unpurchased", row("gold"));
        assertEquals("vip | VIP | $4.99 | unpurchased", row("vip"));
        assertEquals("unknown | Unknown | ? | unpurchased", row("unknown"));
        List<String> messages = messages();
        assertTrue(messages.indexOf("gold | Gold Pack | $0.99 | unpurchased")
                < messages.indexOf("event InAppPurchaseDataReceived value=null count=0"));
    }

    @Test
    public void purchaseDataRequestedBeforeSetupIsSentOnceSetupIsDone() throws Exception {
        // With the client disconnected, both requests wait and nothing is logged. After a pause
        // and resume reconnect the client, gold gets its store details, while vip is logged with
        // its own name and an empty price.
        dropClient();
        billing.requestPurchaseData(new String[] {"vip"});
        billing.requestPurchaseData(new String[] {"gold"});
        idle();
        assertEquals(null, row("gold"));

        controller.pause().resume();
        idle();
        assertEquals("gold | Gold Pack | $0.99 | unpurchased", row("gold"));
        assertEquals("vip | vip |  | unpurchased", row("vip"));
    }

    @Test
    public void failedPurchaseDataQueryTellsTheEngineNoDataIsAvailable() {
        // A non-OK response code with a null list reaches the engine only as
        // InAppPurchaseDataNotAvailable.
        billing.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(6).build(), null);
        idle();
        assertEquals(Arrays.asList("InAppPurchaseDataNotAvailable null 0"), engineEvents());
    }

    @Test
    public void buyingEndsUnpaidAndOnlyPendingRowsGoBack() {
        // During the flow gold is logged as pending and then set back to unpurchased. vip, already
        // marked purchased, is left alone, so only the pending row goes back.
        requestData();
        GSPurchaseTable.SetItemState(GSPurchaseTable.GetRowForItemId("vip"), "purchased");
        billing.buyItem("gold");
        idle();
        assertTrue(messages().contains("gold | Gold Pack | $0.99 | pending"));
        assertEquals("gold | Gold Pack | $0.99 | unpurchased", row("gold"));
        assertEquals("vip | VIP | $4.99 | purchased", row("vip"));
    }

    @Test
    public void buyingAnItemTheStoreNoLongerHasSetsItsRowBack() {
        requestData();
        // Once its details are fetched, gold is removed from the catalogue. Launching the purchase
        // then fails with ITEM_UNAVAILABLE, and gold is set back to unpurchased.
        BillingClient.removeFromCatalogue("gold");
        billing.buyItem("gold");
        idle();
        assertTrue(messages().contains("Error in launchBillingFlow:" + BillingClient.BillingResponseCode.ITEM_UNAVAILABLE));
        assertEquals("gold | Gold Pack | $0.99 | unpurchased", row("gold"));
    }

    @Test
    public void buyingAnItemWithoutDetailsChangesNothing() {
        // Without requestPurchaseData first there are no item details, so buyItem logs no row.
        billing.buyItem("gold");
        idle();
        assertEquals(null, row("gold"));
    }

    @Test
    public void reportedPurchaseFailsThePurchaseCheckWithoutAKey() throws Exception {
        // Owned purchases are reported, yet both rows stay unpurchased, no acknowledgement is
        // logged, and analytics records nothing.
        requestData();
        List<String> tracked = recordAnalytics();
        BillingClient.setOwnedPurchases(BillingClient.ProductType.INAPP, Arrays.asList(purchased("vip"), purchased("gold")));
        billing.restorePurchases();
        idle();
        assertEquals("vip | VIP | $4.99 | unpurchased", row("vip"));
        assertEquals("gold | Gold Pack | $0.99 | unpurchased", row("gold"));
        assertTrue(ShadowLog.getLogsForTag("GSIAP").stream().noneMatch(item -> item.msg.equals("onAcknowledgePurchaseResponse")));
        assertEquals(Collections.emptyList(), tracked);
    }

    @Test
    public void failedPurchaseUpdateSetsItsRowsBack() throws Exception {
        requestData();
        GSPurchaseTable.SetItemState(GSPurchaseTable.GetRowForItemId("vip"), "purchased");
        // A failed update that carries a vip purchase sets vip back to unpurchased, even though it
        // was marked purchased.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(6).build(), Arrays.asList(purchased("vip")));
        idle();
        assertEquals("vip | VIP | $4.99 | unpurchased", row("vip"));
    }

    @Test
    public void restoreTellsTheEngineOnceBothQueriesAreBack() {
        // A restore sends one InAppPurchaseDataReceived only after both queries have answered. A
        // later resume restores again and adds a second event.
        billing.restorePurchases();
        idle();
        assertEquals(Arrays.asList("InAppPurchaseDataReceived null 0"), engineEvents());

        controller.pause().resume();
        idle();
        assertEquals(2, engineEvents().size());
    }

    @Test
    public void resumeRestoresOnlyAfterAFirstRestoreAndReconnectsADroppedClient() throws Exception {
        // A resume before any restore sends no events. After the client is dropped, the next
        // resume reconnects it.
        controller.pause().resume();
        idle();
        assertEquals(Collections.emptyList(), engineEvents());

        dropClient();
        controller.pause().resume();
        idle();
        assertTrue(billing.getIsInitialized());
    }

    @Test
    public void consumingWithoutACachedPurchaseConsumesNothing() {
        // consumeItem needs a purchase cached earlier; without one it logs "Could not find
        // unconsumed purchase for gold" and consumes nothing.
        billing.consumeItem("gold");
        assertTrue(messages().contains("Could not find unconsumed purchase for gold"));
    }
}
