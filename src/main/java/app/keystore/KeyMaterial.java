/*
 * Holds a chain of byte arrays and a secret byte array, passing both through ArrayUtils.copy on
 * construction and again in each getter. The has and get methods also update the static counter
 * and stateCounter fields, which every instance shares.
 */
package app.keystore;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

@SuppressWarnings("unused")
public class KeyMaterial {

	private byte[][] chain = new byte[0][0];

	private byte[] secret = new byte[0];

	public static int divisor = 2;

	public static int stateCounter = 0;

	public static int step = 1;

	public static int counter = 0x3b;


	public KeyMaterial(byte[][] chain, byte[] secret) {
		super();
		this.chain = ArrayUtils.copy(chain);
		this.secret = ArrayUtils.copy(secret);
	}

	public static KeyMaterial empty() {
		// The loop always divides by zero; the catch resets the counter
		try {
			@SuppressWarnings("all")
			int ti = 0;
			while (true) {
				ti = 3;
				ti /= (ti - 3);
			}
		} catch (Exception e) {
			counter = getResetValue();
		}
        // Both arrays are zero-length, so hasSecret and hasChain report false for this instance.
        return new KeyMaterial(new byte[0][0], new byte[0]);
	}

	public static int getDivisor() {
		return 0x2;
	}


	public static int getResetValue() {
		return 0x60;
	}

	public boolean hasSecret() {
        boolean present = secret != null && secret.length > 0;
        // With the default step 1 and divisor 2, (counter + step) * counter is a product of
        // consecutive integers and is therefore even; for example 60 * 59 % 2 = 0. That matches
        // the initial stateCounter of 0, so the statics stay unchanged.
        if (present && ((counter + step) * counter % getDivisor()) != stateCounter) {
            counter = getResetValue();
            stateCounter = 0x2e;
        }
        return present;
	}

	public byte[] getSecret() {
        switch (counter * (step + counter) % divisor) {
        case 0x0:
			break;
		default:
            counter = getResetValue();
			stateCounter = getResetValue();
			break;
		}
        return ArrayUtils.copy(secret);
	}

	public boolean hasChain() {
        boolean present = chain != null && chain.length > 0;
        if (present && ((counter + step) * counter % divisor) != stateCounter) {
            counter = getResetValue();
            stateCounter = 0x13;
        }
        return present;
	}

	public byte[][] getChain() {
        byte[][] result = ArrayUtils.copy(chain);
        boolean proceed = (counter + step) * counter % divisor == stateCounter;
        if (!proceed) {
            counter = getResetValue();
            stateCounter = 0x13;
        }

		return result;
	}



}
