The last wave of this level is coming.
