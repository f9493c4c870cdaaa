/*
 * Immutable record of a partner id, code, device model and manufacturer; toString prints all four,
 * labelling partnerId as id.
 */
package com.seldedex.android.support;

public final class PartnerConfig {
    /**
     * Package-private fields can be read by other classes in this package, while partnerId is
     * private and appears only in toString.
     */
    final String oCode;
    private final String partnerId;
    final  String model;
    final String manufacturer;

    public PartnerConfig(String partnerId, String oCode,
                         String model, String manufacturer) {
        this.partnerId = partnerId;
        this.oCode = oCode;
        this.model = model;
        this.manufacturer = manufacturer;
    }

    @Override
    public final String toString() {
        return "PartnerConfig{" +
                "oCode='" + oCode + '\'' +
                ", id='" + partnerId + '\'' +
                ", model='" + model + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                '}';
    }
}
