/*
 * Computes a base64 digest binding a tablet secret, a tablet code and a request time, with the
 * hash chosen by a RequestAlgo value that defaults to HMAC-SHA2. Callers set the secret, code and
 * time through the setters before calling generateSignature, which reads all three.
 */
package com.seltaren.eezyandroidlib.service;

import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.log.Logger;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.util.Date;

abstract public class EezyAuthorizationSignature {
    private static final Logger mLogger = Logger.getLogger(EezyAuthorizationSignature.class);

    /**
     * Each constant carries the name returned by getAlgo, which EezyAuthorizationProvider places
     * after its EEZY- prefix.
     */
    public enum RequestAlgo {
        REQUEST_ALGO_HMAC_SHA1("HMAC-SHA1"),
        REQUEST_ALGO_HMAC_SHA2("HMAC-SHA2"),
        REQUEST_ALGO_HMAC_SHA5("HMAC-SHA5"),
        REQUEST_ALGO_HMAC_MD5("HMAC-MD5");

        private String mAlgo;

        RequestAlgo(String algo) {
            this.mAlgo = algo;
        }

        public String getAlgo() {
            return mAlgo;
        }
    }

    protected String tabletSecret;
    protected String tabletCode;
    protected Date timeRequest;
    private RequestAlgo requestAlgo = RequestAlgo.REQUEST_ALGO_HMAC_SHA2;

    public String getTabletSecret() {
        return tabletSecret;
    }

    public void setTabletSecret(String tabletSecret) {
        this.tabletSecret = tabletSecret;
    }

    public String getTabletCode() {
        return tabletCode;
    }

    public void setTabletCode(String tabletCode) {
        this.tabletCode = tabletCode;
    }

    public Date getTimeRequest() {
        return timeRequest;
    }

    public void setTimeRequest(Date timeRequest) {
        this.timeRequest = timeRequest;
    }

    /**
     * The input is the reversed secret, "_", the time in milliseconds, "_", then the reversed
     * code. For example, secret "abc", code "T1" and time 1000 give "cba_1000_1T". Its UTF-8 bytes
     * are hashed and the hash bytes base64-encoded, so changing any part or its order changes
     * every signature produced.
     */
    public String generateSignature() throws PlatformException {
        StringBuilder hashBuilder = new StringBuilder(tabletSecret).reverse();
        hashBuilder.append("_");
        hashBuilder.append(this.timeRequest.getTime());
        hashBuilder.append("_");
        hashBuilder.append(new StringBuilder(tabletCode).reverse().toString());
        String hashCalculated = hashBuilder.toString();

        HashFunction hashFunc = getHashFunction();
        HashCode hashCode = hashFunc.hashBytes(hashCalculated.getBytes(StandardCharsets.UTF_8));

        return BaseEncoding.base64().encode(hashCode.asBytes());
    }

    public void setRequestAlgo(RequestAlgo algo) {
        this.requestAlgo = algo;
    }

    /**
     * Maps HMAC-MD5, HMAC-SHA1, HMAC-SHA2 and HMAC-SHA5 to Guava's md5, sha1, sha256 and sha512
     * digest functions. Since all four constants are covered, the last branch is reached only when
     * requestAlgo has been set to null, which logs and throws PlatformException code 1.
     */
    protected HashFunction getHashFunction() throws PlatformException {
        HashFunction hashFunc;
        if (requestAlgo == RequestAlgo.REQUEST_ALGO_HMAC_MD5) {
            hashFunc = Hashing.md5();
        } else if (requestAlgo == RequestAlgo.REQUEST_ALGO_HMAC_SHA1) {
            hashFunc = Hashing.sha1();
        } else if (requestAlgo == RequestAlgo.REQUEST_ALGO_HMAC_SHA2) {
            hashFunc = Hashing.sha256();
        } else if (requestAlgo == RequestAlgo.REQUEST_ALGO_HMAC_SHA5) {
            hashFunc = Hashing.sha512();
        } else {
            PlatformException e = new PlatformException(1, "UnKown Algo : " + requestAlgo);
            mLogger.error("UnKown Algo : " + requestAlgo, e);
            throw e;
        }
        return hashFunc;
    }

    public RequestAlgo getRequestAlgo() {
        return requestAlgo;
    }
}
