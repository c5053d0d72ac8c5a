/*
 * Marker type for the settings passed to KeysGenerator.generateKeyPair.
 */
package br.com.jalvalor.icpm.crypto.factories.generator.key;

public interface KeyParameters {
}
