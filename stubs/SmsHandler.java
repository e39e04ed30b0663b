import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing SDK, which can't be had here. It sends no message and answers
 * unpaid; only a test's own call to setPaid makes it answer paid.
 */
public class SmsHandler {
    private static boolean paid;

    public SmsHandler(MIDlet midlet, String imagePath) {
    }

    /**
     * id is the item: 1 to 9 the shop, 10 the revive, 11 and 12 the two trial messages.
     */
    public boolean send(int id, boolean confirm) {
        return paid;
    }

    static void setPaid(boolean answer) {
        paid = answer;
    }
}
