Game over. The base has fallen.
