/*
 * Subclasses FileProvider without adding anything, so it behaves exactly as its base class.
 */
package com.melderio.example.provider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
