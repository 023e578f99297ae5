package app.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    private static final String DATA = "{\"productId\":\"premium\",\"purchaseState\":0}";
    private String publicKey;
    private String signature;

    @Before
    public void signWithATestKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(DATA.getBytes());
        signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void acceptsTheSignedPurchaseAndRefusesATamperedOne() throws Exception {
        assertTrue(SignatureVerifier.verifyPurchase(publicKey, DATA, signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, DATA.replace("premium", "sub_1"), signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, DATA, (signature.startsWith("A") ? "B" : "A") + signature.substring(1)));
    }

    @Test
    public void refusesAMissingKeyOrSignature() throws Exception {
        assertFalse(SignatureVerifier.verifyPurchase("", DATA, signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, DATA, ""));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, DATA, "not base64!"));
    }

    @Test(expected = IOException.class)
    public void aKeyThatIsNoRsaKeyIsAnError() throws Exception {
        SignatureVerifier.verifyPurchase(Base64.encodeToString("no key".getBytes(), Base64.NO_WRAP), DATA, signature);
    }
}
