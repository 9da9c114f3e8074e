[playlist]
NumberOfEntries=2
File1=http://127.0.0.1:8765/radio32244/one
Title1=Radio One
File2=http://127.0.0.1:8765/radio32244/two
Title2=Radio One Classics
Version=2
