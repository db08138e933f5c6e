/* Stand-in for the RuntimeTAD target communication library mcbc12 (see mcbc12.c). */
#ifndef MCBC12_H
#define MCBC12_H

int mcbc_open(const char *connection, const char *elf_path);
int mcbc_close(void);

#endif
