/*
 * Identifies one backoff entry by a uuid and an action type. Calling the nested enum's method
 * records a retry for a uuid, which creates or advances that entry in the shared
 * ExponentialBackOffSingleton map. equals and hashCode both use the uuid and the type, so keys
 * built separately from equal values find the same map entry.
 */
package com.seltaren.eezytrace.service.server.exponentialBackoff;

public class BackOffKey {

    public enum ExponentialBackoffKeyType {
        CREATE,
        UPDATE,
        UPLOAD,
        DOWNLOADED,
        DOWNLOADED_SERVICE,
        UPDATE_SERVICE,
        SYNCHRONIZE_SERVICE,
        UPLOAD_SERVICE,

        ;

        /**
         * Builds a new key of this constant's type and passes it to the singleton's put. put
         * starts a new entry, or advances an existing one once the type's default delay has passed
         * since its last try.
         */
        public void updateExponentialBackup(String uuid) {
            BackOffKey backOffKey = new BackOffKey(uuid, this);
            ExponentialBackOffSingleton.getInstance().put(backOffKey);
        }
    }

    private String uuid;

    private final ExponentialBackoffKeyType exponentialBackoffKeyType;

    public BackOffKey(String uuid, ExponentialBackoffKeyType exponentialBackoffKeyType) {
        this.uuid = uuid;
        this.exponentialBackoffKeyType = exponentialBackoffKeyType;
    }

    protected String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    ExponentialBackoffKeyType getExponentialBackoffKeyType() {
        return exponentialBackoffKeyType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof BackOffKey)) return false;

        BackOffKey backOffKey = (BackOffKey) o;

        // With a uuid, keys compare by uuid and type. Without one, they match only another null-uuid
        // key of the same type.
        if (getUuid() != null) {
            return getUuid().equals(backOffKey.getUuid()) && getExponentialBackoffKeyType() == backOffKey.getExponentialBackoffKeyType();
        } else {
            return backOffKey.getUuid() == null && getExponentialBackoffKeyType() == backOffKey.getExponentialBackoffKeyType();
        }
    }

    @Override
    public int hashCode() {
        // A null uuid hashes as 0, which matches equals treating two null-uuid keys of the same
        // type as equal. A null type also contributes 0.
        int result = getUuid() != null ? getUuid().hashCode() : 0;
        result = 31 * result + (getExponentialBackoffKeyType() != null ? getExponentialBackoffKeyType().hashCode() : 0);
        return result;
    }
}
