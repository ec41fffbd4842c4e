/*
 * Stand-in for libncpcrypto, which rsuclient loads before librsuclientjni. The stand-in client
 * makes no network connection, so this library is empty.
 */
