A large wave is coming. Upgrade your towers.
