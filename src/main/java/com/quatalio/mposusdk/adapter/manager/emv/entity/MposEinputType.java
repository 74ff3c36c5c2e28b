/*
 * Declares two constants, CT and CTL, with no fields or behavior.
 */
package com.quatalio.mposusdk.adapter.manager.emv.entity;

public enum MposEinputType {
    CT,
    CTL,
}
