/*
 * Wraps another lq: the no-argument form builds a standalone one, and the other passes next to the
 * superclass. Its a method hands each byte array to the b method of a kn held per instance and
 * returns that result as is.
 */
package com.amap.api.col._3sl;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class ll extends lq {
    private kl a = new kn();
    public ll(){}

    public ll(lq next) {
        super(next);
    }

    @Override
    public final byte[] a(byte[] param) throws CertificateException, NoSuchAlgorithmException, IOException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException {
        return a.b(param);
    }
}
