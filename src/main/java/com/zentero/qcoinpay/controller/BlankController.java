package com.zentero.qcoinpay.controller;

/**
 * Controller of the blank transit page; the page calls nothing on it.
 */
public interface BlankController {
}
