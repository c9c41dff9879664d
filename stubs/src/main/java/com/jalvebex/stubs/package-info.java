/** Stand-ins for outside SDKs and servers that can't be had here (see the README's list). */
package com.jalvebex.stubs;
