package com.seltaren.eezytrace.helper;

import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Utile concernant le hashcode.
 */
public final class HashHelper {

    private static final Logger mLogger = Logger.getLogger(HashHelper.class);

    /**
     * ALGO de calcul pour le checksum.
     */
    public static final String ALGO_MD5 = "MD5";

    /**
     * Separateur dans le calcul du hashcode pour les tags.
     */
    public static final String HASH_SEPARATOR = ",";

    /**
     * Préfixe du hashcode pour les tags.
     */
    public static final String PREFIX_SEPARATOR = "_";

    /**
     * Calcul de l'empreinte MD5 d'une chaine.
     * 
     * @param key
     *            : clé
     * @return MD5
     */
    public static String md5Sum(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance(ALGO_MD5);
            // The bytes come from the platform default charset. A null key throws
            // NullPointerException before any digest is made.
            byte[] array = md.digest(key.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing 0x100 always gives three hex digits, so substring(1, 3) yields a
                // zero-padded pair: byte 0x0A -> "10a" -> "0a". The result is always 32 lowercase
                // hex characters.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    /**
     * Calcul de l'empreinte MD5 d'une combinaison d'une methode et d'une liste de tags.
     * 
     * @param methodName
     *            Nom de la methode
     * @param tags
     *            Liste des tags
     * @return Valeur de l'empreinte MD5
     */
    public static String hashSignature(String methodName, Set<String> tags) {
        // Only the tag set is hashed; the method name stays readable, e.g. "load," followed by 32
        // hex characters.
        return methodName + HASH_SEPARATOR + hash(tags);
    }

    /**
     * Calcul de l'empreinte MD5 d'une collection de tag.
     * 
     * @param tags
     *            Ensemble de tag
     * @return Valeur de l'empreinte MD5
     */
    public static String hash(Set<String> tags) {
        List<String> list = new ArrayList<String>(tags);
        // Sorting makes the digest independent of set iteration order, so equal tag sets always
        // give the same hash.
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
            // The separator goes only between items: {"b","a"} -> "a,b". An empty set still
            // produces a digest.
            if (iterator.hasNext()) {
                sb.append(HASH_SEPARATOR);
            }
        }
        return md5Sum(sb.toString());
    }

    /**
     * Generation d'une liste d'etiquette a partir d'un objet avec gestion de liste.
     * 
     * @param params
     *            Argument dynamique
     * @return Valeur de la liste des arguments
     */
    public static Set<String> computeTags(Object... params) {
        // A HashSet drops duplicate tags. Null params and null list items are skipped.
        Set<String> tags = new HashSet<String>();
        for (Object param : params) {
            // Lists are flattened one level only. A nested list or any other collection reaches
            // computeTag and throws IllegalArgumentException.
            if (param instanceof List) {
                List list = (List) param;
                for (Object object : list) {
                    if (object != null) {
                        String hash = computeTag(object);
                        if (hash != null) {
                            tags.add(hash);
                        }
                    }
                }
            } else {
                if (param != null) {
                    String hash = computeTag(param);
                    if (hash != null) {
                        tags.add(hash);
                    }
                }
            }
        }
        return tags;
    }

    /**
     * Generation d'une etiquette d'un objet.
     * 
     * @param entity
     *            Objet
     * @return Etiquette de l'objet
     */
    public static String computeTag(Object entity) {
        StringBuilder sb = new StringBuilder();
        // The simple class name is the prefix, e.g. a Zone with id 12 -> "Zone_12". A subclass is
        // tagged with its own name, not the listed type.
        sb.append(entity.getClass().getSimpleName());
        sb.append(PREFIX_SEPARATOR);
        // The first matching branch wins, so a type extending another listed type must be tested
        // before it.
        if (entity instanceof TypeRecord) {
            sb.append(((TypeRecord) entity).getId());
        } else if (entity instanceof Processus) {
            sb.append(((Processus) entity).getId());
        } else if (entity instanceof Section) {
            sb.append(((Section) entity).getId());
        } else if (entity instanceof Profile) {
            sb.append(((Profile) entity).getId());
        } else if (entity instanceof Filter) {
            sb.append(((Filter) entity).getId());
        } else if (entity instanceof Element) {
            sb.append(((Element) entity).getId());
        } else if (entity instanceof Frequence) {
            sb.append(((Frequence) entity).getId());
        } else if (entity instanceof TodoEvent) {
            sb.append(((TodoEvent) entity).getIdOnTablet());
        } else if (entity instanceof Surface) {
            sb.append(((Surface) entity).getId());
        } else if (entity instanceof Zone) {
            sb.append(((Zone) entity).getId());
        } else if (entity instanceof Date) {
            // A Date is tagged by epoch milliseconds, e.g. "Date_1000".
            sb.append(((Date) entity).getTime());
        } else {
            // Unlisted types throw instead of producing a tag, so every taggable model must be
            // added above.
            throw new IllegalArgumentException("Cannot tag class of type "
                    + entity.getClass().getName() + ".");
        }

        return sb.toString();
    }

    /**
     * Effectue le hashage d'un fichier avec l'algorithme spécifié.
     * 
     * @param fileToHash
     *            Fichier a hasher.
     * @return le hash.
     * @throws PlatformException
     *             {@link PlatformException}.
     */
    public static String hashFile(EnumHashAlgo algo, File fileToHash) throws PlatformException {
        HashCode hashCode = null;
        HashFunction hashFunc = determineHashFunction(algo);
        try {
            // The whole file is read through the chosen function. Read errors surface as
            // PlatformException code 80.
            hashCode = Files.hash(fileToHash, hashFunc);
        } catch (IOException e) {
            throw new PlatformException(CodeException.IO_ERROR,
                    "Unable to hash file " + fileToHash, e);
        }
        // The raw digest is encoded in Base64, not hex as in md5Sum; a SHA-256 result gives 44
        // characters.
        return BaseEncoding.base64().encode(hashCode.asBytes());
    }

    /**
     * determine la bonne fonction de HashFunction en focntion de l'algo.
     * 
     * @param algo
     *            {@link EnumHashAlgo}.
     * @return {@link HashFunction}.
     */
    private static HashFunction determineHashFunction(EnumHashAlgo algo) {
        HashFunction hashFunc;
        // Despite the HMAC names, each constant maps to a plain, unkeyed digest.
        if (algo.compareTo(EnumHashAlgo.REQUEST_ALGO_HMAC_MD5) == 0) {
            hashFunc = Hashing.md5();
        } else if (algo.compareTo(EnumHashAlgo.REQUEST_ALGO_HMAC_SHA1) == 0) {
            hashFunc = Hashing.sha1();
        } else if (algo.compareTo(EnumHashAlgo.REQUEST_ALGO_HMAC_SHA2) == 0) {
            hashFunc = Hashing.sha256();
        } else if (algo.compareTo(EnumHashAlgo.REQUEST_ALGO_HMAC_SHA5) == 0) {
            hashFunc = Hashing.sha512();
        } else {
            // All four constants are mapped above, so this branch is reached only if a constant is
            // added without a mapping. The exception is only logged, never thrown, and null is
            // returned.
            hashFunc = null;
            SessionException e = new SessionException(
                    CodeException.STANDARD_EXCEPTION, "UnKown Algo : " + algo);
            mLogger.error("UnKown Algo : " + algo, e);
        }
        return hashFunc;
    }

    /**
     * Enumération des Hash.
     */
    public enum EnumHashAlgo {

        /**
         * Hmac SHA1.
         */
        REQUEST_ALGO_HMAC_SHA1("HMAC-SHA1"),

        /**
         * Hmac SHA256.
         */
        REQUEST_ALGO_HMAC_SHA2("HMAC-SHA2"),

        /**
         * Hmac SHA512.
         */
        REQUEST_ALGO_HMAC_SHA5("HMAC-SHA5"),

        /**
         * Hmac MD5.
         */
        REQUEST_ALGO_HMAC_MD5("HMAC-MD5");

        private String label;

        private EnumHashAlgo(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }
}
