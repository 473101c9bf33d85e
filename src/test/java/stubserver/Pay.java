package stubserver;

/** Test-only: pays an order of the stand-in shop, which nothing in the app or the stand-ins can do. */
public class Pay {
    public static boolean paid(String prepayId) {
        return ShopApi.markPaid(prepayId);
    }
}
