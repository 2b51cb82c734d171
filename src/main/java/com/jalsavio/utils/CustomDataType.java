package com.jalsavio.utils;

/**
 * Тип пользовательских аналитических данных.
 */
public enum CustomDataType  {
    /**
     * A null type in Analytics means no custom data; BOTH needs both values non-null.
     */
    BOTH,
    DIMENSION,
    METRIC
}
