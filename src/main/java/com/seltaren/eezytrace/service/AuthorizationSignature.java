/*
 * Computes the request signature from the tablet secret, the request time and the tablet code,
 * using a digest chosen by requestAlgo, which defaults to SHA-256. Callers set the secret, code
 * and time first. generateSignature then builds the string, hashes its UTF-8 bytes and returns the
 * digest as Base64.
 */
package com.seltaren.eezytrace.service;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * {@link AuthorizationSignature} permet de calculer la signature de l'entête de la requête. La chaîne hachée est composée de la façon suivante :
 * "SECRET_TABLET_CODE inversé"_"DATETIME_REQUEST_EN_MILLI_SECONDES"_"CODE_TABLET inversé"
 * Le calcul de la signature se base sur 4 types d'algorithme
 *  - HMAC-MD5
 *  - HMAC-SHA1
 *  - HMAC-SHA2
 *  - HMAC-SHA5
 */
public class AuthorizationSignature {

    private static final Logger mLogger = Logger.getLogger(AuthorizationSignature.class);

    protected String tabletSecret;
    protected String tabletCode;
    protected Date timeRequest;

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

    public String generateSignature() throws PlatformException {
        // Secret, code and time must all be set, because a null value throws NullPointerException
        // here or a few lines below.
        StringBuilder hashBuilder = new StringBuilder(tabletSecret);
        // reverse() changes the builder in place and returns it, so hashTime and hashBuilder are
        // the same object.
        StringBuilder hashTime = hashBuilder.reverse();
        hashTime.append("_");
        hashTime.append(timeRequest.getTime());
        hashTime.append("_");
        // Example: secret "abc", time 1000 and code "T1" produce the string "cba_1000_1T".
        StringBuilder hashSecret = new StringBuilder(tabletCode).reverse();
        hashTime.append(hashSecret);
        String hashCalculated = hashTime.toString();
        HashFunction hashFunc = getHashFunction();
        // UTF-8 is fixed so that non-ASCII codes hash the same whatever the device's default
        // charset.
        HashCode hashCode = hashFunc.hashBytes(hashCalculated.getBytes(StandardCharsets.UTF_8));

        // A SHA-256 digest is 32 bytes, which Base64 encodes as 44 characters ending in one '='.
        return BaseEncoding.base64().encode(hashCode.asBytes());
    }

    /**
     * Enumération des Algorithme
     * HMAC-MD5
     * HMAC-SHA1
     * HMAC-SHA2
     * HMAC-SHA5
     */
    public enum RequestAlgo {
        /**
         * Each constant carries the text written after the EEZY- prefix of the header, and
         * getHashFunction maps it to a digest.
         */
        REQUEST_ALGO_HMAC_SHA1("HMAC-SHA1"), REQUEST_ALGO_HMAC_SHA2("HMAC-SHA2"), REQUEST_ALGO_HMAC_SHA5("HMAC-SHA5"), REQUEST_ALGO_HMAC_MD5("HMAC-MD5");

        private String mAlgo;

        RequestAlgo(String algo) {
            mAlgo = algo;
        }

        public String getAlgo() {
            return mAlgo;
        }
    }

    private RequestAlgo requestAlgo = RequestAlgo.REQUEST_ALGO_HMAC_SHA2;

    /**
     * Change l'algorithme
     *
     * @param algo
     */
    public void setRequestAlgo(RequestAlgo algo) {
        this.requestAlgo = algo;
    }

    /**
     * All four constants are handled, so the else branch is reached only when requestAlgo is null;
     * it logs and then throws.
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
            PlatformException e = new PlatformException(CodeException.STANDARD_EXCEPTION, "UnKown Algo : " + requestAlgo);
            mLogger.error("UnKown Algo : " + requestAlgo, e);
            throw e;
        }
        return hashFunc;
    }

    public RequestAlgo getRequestAlgo() {
        return requestAlgo;
    }

}
