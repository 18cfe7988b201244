Flying enemies ahead. Ground towers cannot hit them.
