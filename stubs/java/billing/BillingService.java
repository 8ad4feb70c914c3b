// Stand-in for the app store's in-app billing: no store can be reached here, so every purchase
// is answered as not paid. Only a test may set `paid` to true to see a paid purchase granted.
package billing;

public class BillingService {

    public static boolean paid = false;

    /** Asks the store to charge the player for the product; true only when it was paid. */
    public static boolean purchase(String productId) {
        return paid;
    }
}
