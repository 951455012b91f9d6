// Stand-in for a crash-reporting SDK's obfuscated crash kit (com.b.a.a, shaped like the crash
// kit handed to a.a.a.a.d.a): records nothing remote.
package com.b.a;

public class a_2 {
}
