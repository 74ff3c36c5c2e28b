// Stand-in for the card-payment terminal (see Terminal).
package terminal;

public class Flash extends Module {
    Flash(Terminal terminal) {
        super(terminal);
    }

    @Override
    byte[] answer(byte cmd, byte[] data) {
        return withStatus(-1);
    }
}
