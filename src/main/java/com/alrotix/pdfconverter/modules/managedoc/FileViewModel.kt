/*
 * AndroidX ViewModel that holds no state and defines no members.
 */
package com.alrotix.pdfconverter.modules.managedoc

import androidx.lifecycle.ViewModel

class FileViewModel:ViewModel() {

}
