// Stand-in for the card-payment terminal (see Terminal).
package terminal;

public class CardReader extends Module {
    CardReader(Terminal terminal) {
        super(terminal);
    }

    @Override
    byte[] answer(byte cmd, byte[] data) {
        return withStatus(-1);
    }
}
