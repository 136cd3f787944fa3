/*
 * Holds a mutable status, message and a nullable ZipModel list that callers must null-check.
 */
package com.lorvora.dalyfresh.data.model

import java.util.ArrayList

data class ZipCodeResponseModel (
     var status : Boolean,
     var data : ArrayList<ZipModel>?,
     var message : String
        )
