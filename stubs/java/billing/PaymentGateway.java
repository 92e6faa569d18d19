package billing;

/**
 * Stand-in for the payment gateway behind LaunchActivity.Purchase, which can't be had here: every
 * payment answers unpaid.
 */
public class PaymentGateway {

    public static boolean pay(int amount) {
        return false;
    }
}
