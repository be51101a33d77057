package com.lanritro.model;

/**
 * Body of the Moov money payment call.
 */
public class MoovMoneyModel {
}
