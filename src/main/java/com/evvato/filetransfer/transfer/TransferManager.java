/*
 * Declares an empty class with no fields or methods.
 */
package com.evvato.filetransfer.transfer;

public class TransferManager {
}
